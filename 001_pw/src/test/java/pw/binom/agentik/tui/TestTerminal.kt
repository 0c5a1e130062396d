package pw.binom.agentik.tui

import com.jakewharton.mosaic.mosaicTestTty
import com.jakewharton.mosaic.tty.Libmosaic
import com.jakewharton.mosaic.tty.MosaicTestTtyInitResult
import com.jakewharton.mosaic.tty.MosaicTtyIoResult
import java.lang.foreign.Arena
import kotlin.concurrent.thread
import kotlin.test.fail

/**
 * Runs `TuiApp(config)` as `main` does, on the stand-in's test terminal: keys go in as bytes,
 * and [screen] is the last whole frame drawn, without its ANSI codes and trailing blanks.
 */
class TestTerminal(config: TuiConfig) : AutoCloseable {
    private val arena = Arena.ofShared()
    private val testTty = MosaicTestTtyInitResult.testTty(Libmosaic.testTty_init.makeInvoker().apply(arena))
    private val output = StringBuilder()
    private val reader = thread {
        val buffer = arena.allocate(4096)
        while (true) {
            val count = MosaicTtyIoResult.count(Libmosaic.testTty_read(arena, testTty, buffer, 4096))
            if (count == 0) break
            synchronized(output) { output.append(buffer.asSlice(0, count.toLong()).toArray(Libmosaic.C_CHAR).decodeToString()) }
        }
    }
    private val app: Thread

    init {
        mosaicTestTty = testTty
        app = thread { TuiApp(config).run() }
    }

    val screen: String
        get() = synchronized(output) {
            val end = output.lastIndexOf("\u001b[J")
            if (end < 0) return ""
            output.substring(output.lastIndexOf("\u001b[H", end) + 3, end).replace(Regex("\u001b\\[[0-9;?]*[a-zA-Z]"), "")
                .lines().joinToString("\n") { it.trimEnd() }
        }

    /** Sends [keys] as the terminal's bytes, then waits for a lone ESC to be told apart. */
    fun type(keys: String) {
        val bytes = keys.toByteArray()
        Libmosaic.testTty_write(arena, testTty, arena.allocateFrom(Libmosaic.C_CHAR, *bytes), bytes.size)
        Thread.sleep(150)
    }

    fun awaitScreen(what: String, predicate: (String) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!predicate(screen)) {
            if (System.currentTimeMillis() > deadline) fail("no $what on the screen:\n$screen")
            Thread.sleep(20)
        }
    }

    /** Ctrl-D, which App leaves unconsumed, ends the UI. */
    override fun close() {
        type("\u0004")
        app.join(10_000)
        check(!app.isAlive) { "Ctrl-D did not end the UI" }
        Libmosaic.testTty_interruptRead(testTty)
        reader.join()
        Libmosaic.testTty_free(testTty)
        mosaicTestTty = null
        arena.close()
    }

    companion object {
        init {
            System.loadLibrary("mosaic")
        }
    }
}
