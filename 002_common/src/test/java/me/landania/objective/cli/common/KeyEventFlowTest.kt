/*
 * Checks key decoding end to end. Each test pipes bytes plus a closing q into a fresh JVM that
 * runs the example's main on this test's own classpath. It collects everything the child prints
 * until the child exits, then compares the printed lines with the expected list, one line per key
 * event: the Key name and, when present, its code point.
 */
package me.landania.objective.cli.common

import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Runs the example as a child process with its input piped, so `keyEventFlow` reads the bytes
 * from its own terminal as it does for a user.
 */
class KeyEventFlowTest {

    private fun decode(input: String): List<String> {
        // The child uses the same java executable as this test, so both run on one runtime.
        val java = ProcessHandle.current().info().command().get()
        val process = ProcessBuilder(
            java, "--enable-native-access=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"),
            "me.landania.objective.cli.common.KeyEventsExampleKt",
        ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        // The appended q stops the example's takeWhile. Closing the pipe also ends input in case q
        // is never read as plain text.
        process.outputStream.use { it.write((input + "q").toByteArray()) }
        val lines = process.inputStream.bufferedReader().readLines()
        assertEquals(0, process.waitFor())
        // Drops the prompt line and the \r that the example writes before each \n.
        return lines.drop(1).map { it.trimEnd('\r') }
    }

    @Test
    fun `bytes from the terminal come out as key events until q`() {
        assertEquals(
            listOf("DirectionUp", "MoveHome", "MoveEnd", "F5", "Enter", "Tab", "Type U+00E9 é", "Type U+1F600 😀"),
            decode("\u001b[A\u001b[H\u001b[F\u001b[15~\r\té😀"),
        )
    }

    @Test
    fun `escape sequences with O and bracket finals`() {
        assertEquals(
            listOf("DirectionDown", "DirectionRight", "DirectionLeft", "MoveHome", "MoveEnd", "F1", "F2", "F3", "F4"),
            decode("\u001bOB\u001b[C\u001bOD\u001bOH\u001bOF\u001bOP\u001bOQ\u001bOR\u001bOS"),
        )
    }

    @Test
    fun `one and two digit tilde codes`() {
        assertEquals(
            listOf("MoveHome", "Insert", "Delete", "MoveEnd", "PageUp", "PageDown", "F6", "F8", "F9", "F12", "Unknown"),
            decode("\u001b[1~\u001b[2~\u001b[3~\u001b[4~\u001b[5~\u001b[6~\u001b[17~\u001b[19~\u001b[20~\u001b[24~\u001b[16"),
        )
    }

    @Test
    fun `control characters`() {
        assertEquals(
            listOf("Tab", "Enter", "Backspace", "Backspace", "Unknown U+0001 \u0001"),
            decode("\t\r\b\u007f\u0001"),
        )
    }

    @Test
    fun `typed text and surrogates`() {
        assertEquals(
            listOf("Type U+0061 a", "Type U+0020  ", "Type U+0021 !", "Type U+1F600 😀"),
            decode("a !😀"),
        )
    }

    @Test
    fun `an unrecognised sequence gives Unknown or nothing`() {
        // ESC [ Z gives Unknown, while ESC followed by x gives no event at all.
        assertEquals(listOf("Unknown", "Type U+0062 b"), decode("\u001b[Z\u001bxb"))
    }
}
