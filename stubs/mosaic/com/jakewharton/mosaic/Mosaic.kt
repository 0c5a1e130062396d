/*
 * Stand-in for the Mosaic runtime (com.jakewharton.mosaic), which no registry serves: only the
 * members that the client's App.kt and TuiApp.kt call, on the real Compose runtime, with its
 * terminal I/O through the project's own binding, com.jakewharton.mosaic.tty.Libmosaic.
 */
package com.jakewharton.mosaic

import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import com.jakewharton.mosaic.layout.KeyEvent
import com.jakewharton.mosaic.tty.Libmosaic
import com.jakewharton.mosaic.tty.MosaicTtyInitResult
import com.jakewharton.mosaic.tty.MosaicTtyIoResult
import com.jakewharton.mosaic.tty.MosaicTtyTerminalSizeResult
import com.jakewharton.mosaic.ui.Node
import com.jakewharton.mosaic.ui.NodeApplier
import java.io.IOException
import java.lang.foreign.Arena
import java.lang.foreign.MemorySegment
import java.lang.foreign.SegmentAllocator
import kotlin.concurrent.thread
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** Tests set this to a `MosaicTestTty *` so that the UI runs on the test terminal. */
internal var mosaicTestTty: MemorySegment? = null

/** A lone ESC is told from the start of a sequence by this read timeout. */
private const val ESCAPE_TIMEOUT_MILLIS = 50

private const val FRAME_MILLIS = 16L

/**
 * Runs [content] in the terminal until Ctrl-C or Ctrl-D arrives unconsumed, or input ends, then
 * resets and frees the terminal.
 */
fun runMosaicBlocking(content: @Composable () -> Unit) = runBlocking {
    System.loadLibrary("mosaic")
    Arena.ofShared().use { arena ->
        val testTty = mosaicTestTty
        val tty = if (testTty != null) Libmosaic.testTty_getTty(testTty) else openTerminal(arena)
        val out = Output(tty, arena)
        val keys = Channel<KeyEvent>(Channel.UNLIMITED)
        val reader = KeyReader(tty, arena)
        val readerThread = thread(isDaemon = true, name = "mosaic-keys") {
            while (true) keys.trySend(reader.readKey() ?: break)
            keys.close()
        }
        val job = Job(coroutineContext[Job])
        val clock = BroadcastFrameClock()
        val composeContext = coroutineContext + clock + job
        val recomposer = Recomposer(composeContext)
        val root = Node(Node.Kind.Column)
        val composition = Composition(NodeApplier(root), recomposer)
        try {
            // Switches to the alternate screen and hides the cursor, unlike Mosaic, which draws in
            // place below the shell's earlier output.
            out.write("\u001b[?1049h\u001b[?25l")
            launch(composeContext) { recomposer.runRecomposeAndApplyChanges() }
            composition.setContent(content)
            launch(composeContext) {
                var shown = ""
                while (isActive) {
                    Snapshot.sendApplyNotifications()
                    clock.sendFrame(System.nanoTime())
                    val frame = root.render(out.columns()).lines
                        .joinToString("\r\n", prefix = "\u001b[H", postfix = "\u001b[J") { "$it\u001b[K" }
                    if (frame != shown) out.write(frame)
                    shown = frame
                    delay(FRAME_MILLIS)
                }
            }
            for (event in keys) {
                val consumed = root.dispatch(event)
                if (!consumed && event.ctrl && (event.key == "c" || event.key == "d")) break
            }
        } finally {
            composition.dispose()
            recomposer.cancel()
            job.cancel()
            reader.running = false
            Libmosaic.tty_interruptRead(tty)
            readerThread.join()
            out.write("\u001b[?25h\u001b[?1049l")
            Libmosaic.tty_reset(tty)
            Libmosaic.tty_free(tty)
        }
    }
}

private fun openTerminal(arena: Arena): MemorySegment {
    val init = Libmosaic.tty_init.makeInvoker().apply(arena)
    val error = MosaicTtyInitResult.error(init)
    if (error != 0) throw IOException("cannot open the terminal (errno $error)")
    val tty = MosaicTtyInitResult.tty(init)
    val rawError = Libmosaic.tty_enableRawMode(tty)
    if (rawError != 0) {
        Libmosaic.tty_free(tty)
        throw IOException("cannot set raw mode: not a terminal? (errno $rawError)")
    }
    return tty
}

private class Output(private val tty: MemorySegment, arena: Arena) {
    private val sizeResult = SegmentAllocator.prefixAllocator(arena.allocate(MosaicTtyTerminalSizeResult.layout()))

    fun write(text: String) = Arena.ofConfined().use { frame ->
        val bytes = text.toByteArray()
        Libmosaic.tty_write(frame, tty, frame.allocateFrom(Libmosaic.C_CHAR, *bytes), bytes.size)
    }

    /** The terminal's width, 80 when it can't be told. */
    fun columns(): Int {
        val size = Libmosaic.tty_currentTerminalSize(sizeResult, tty)
        val columns = MosaicTtyTerminalSizeResult.columns(size)
        return if (MosaicTtyTerminalSizeResult.error(size) == 0 && columns > 0) columns else 80
    }
}

/** Reads the terminal's bytes and names the keys as App matches them. */
private class KeyReader(private val tty: MemorySegment, arena: Arena) {
    @Volatile
    var running = true
    private val buffer = arena.allocate(64)
    private val result = SegmentAllocator.prefixAllocator(arena.allocate(MosaicTtyIoResult.layout()))
    private val pending = ArrayDeque<Int>()

    /** The next byte; null when the timeout ran out, or when the read was interrupted or ended. */
    private fun next(timeoutMillis: Int = -1): Int? {
        if (pending.isEmpty() && running) {
            val io = if (timeoutMillis < 0) {
                Libmosaic.tty_read(result, tty, buffer, buffer.byteSize().toInt())
            } else {
                Libmosaic.tty_readWithTimeout(result, tty, buffer, buffer.byteSize().toInt(), timeoutMillis)
            }
            if (MosaicTtyIoResult.error(io) != 0) throw IOException("read failed (errno ${MosaicTtyIoResult.error(io)})")
            repeat(MosaicTtyIoResult.count(io)) { pending.addLast(buffer.get(Libmosaic.C_CHAR, it.toLong()).toInt() and 0xff) }
        }
        return pending.removeFirstOrNull()
    }

    /** The next key; null once input ends or reading stops. */
    fun readKey(): KeyEvent? {
        val byte = next() ?: return null
        return when (byte) {
            0x1b -> escape()
            '\r'.code, '\n'.code -> KeyEvent("Enter")
            '\t'.code -> KeyEvent("Tab")
            0x7f, 0x08 -> KeyEvent("Backspace")
            in 0x01..0x1a -> KeyEvent(('a' + byte - 1).toString(), ctrl = true)
            else -> KeyEvent(character(byte))
        }
    }

    private fun escape(): KeyEvent {
        val byte = next(ESCAPE_TIMEOUT_MILLIS) ?: return KeyEvent("Escape")
        if (byte != '['.code && byte != 'O'.code) return KeyEvent(character(byte), alt = true)
        val params = StringBuilder()
        var final = next(ESCAPE_TIMEOUT_MILLIS) ?: return KeyEvent(byte.toChar().toString(), alt = true)
        while (final.toChar().isDigit() || final == ';'.code) {
            params.append(final.toChar())
            final = next(ESCAPE_TIMEOUT_MILLIS) ?: return KeyEvent("Unknown")
        }
        val name = when (final.toChar()) {
            'A' -> "ArrowUp"
            'B' -> "ArrowDown"
            'C' -> "ArrowRight"
            'D' -> "ArrowLeft"
            'H' -> "Home"
            'F' -> "End"
            'Z' -> return KeyEvent("Tab", shift = true)
            in 'P'..'S' -> "F${final - 'P'.code + 1}"
            '~' -> when (val code = params.toString().toIntOrNull()) {
                1, 7 -> "Home"
                4, 8 -> "End"
                3 -> "Delete"
                in 11..15 -> "F${code!! - 10}"
                in 17..21 -> "F${code!! - 11}"
                23, 24 -> "F${code!! - 12}"
                else -> "Unknown"
            }
            else -> "Unknown"
        }
        return KeyEvent(name)
    }

    /** The character whose UTF-8 encoding starts with [first]. */
    private fun character(first: Int): String {
        val length = when {
            first >= 0xf0 -> 4
            first >= 0xe0 -> 3
            first >= 0xc0 -> 2
            else -> 1
        }
        val bytes = ByteArray(length) { if (it == 0) first.toByte() else (next(ESCAPE_TIMEOUT_MILLIS) ?: 0).toByte() }
        return bytes.toString(Charsets.UTF_8)
    }
}
