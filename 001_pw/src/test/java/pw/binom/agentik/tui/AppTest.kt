/*
 * Exercises the UI and AppState against an in-process AgentikServer. Screen tests type keys into a
 * TestTerminal and wait for the expected text to appear. State tests call AppState directly and
 * check input, cursor, focus and messages. History is disabled throughout, so no files are
 * written.
 */
package pw.binom.agentik.tui

import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import pw.binom.agentik.server.AgentikServer

class AppTest {
    /**
     * 0 is passed as the port, and the port actually bound is read back through server.port.
     */
    private val server = AgentikServer(0, pauseMillis = 20).start()
    private val config = TuiConfig("http://127.0.0.1:${server.port}/agentik", "test", historyEnabled = false)

    @AfterTest
    fun stopServer() = server.stop()

    @Test
    fun `a typed message is sent and the streamed reply shown`() = TestTerminal(config).use { terminal ->
        terminal.awaitScreen("header") { "agentik · test · (нет диалога) · focus=input" in it }
        // "\r" is Enter, which submits the line.
        terminal.type("hello agent\r")
        // The ⋯ prompt appears while the reply is streaming; the > prompt returns once it has
        // ended.
        terminal.awaitScreen("streaming prompt") { " ⋯ | |" in it }
        // The test server answers with the message number and a word count; "hello agent" has 2
        // words.
        terminal.awaitScreen("final reply") { "  ╰ Message 1 of this conversation: \"hello agent\" has 2 words.\n" in it }
        terminal.awaitScreen("prompt after the reply") { " > | |" in it }
        val screen = terminal.screen
        assertContains(screen, "  > hello agent\n  ⚙ word_count: counting words\n    ↳ 2\n")
        // Once a conversation exists, the header shows the first 8 characters of its id, then …,
        // then its title, which here is the first message.
        assertContains(screen, Regex("· [0-9a-f-]{8}… · hello agent · focus=input"))
    }

    @Test
    fun `Esc closes help before it clears the input`() = TestTerminal(config).use { terminal ->
        terminal.type("abc\u001bOP")
        terminal.awaitScreen("help") { "Ctrl-C / Ctrl-D     выйти" in it }
        // The first Esc only closes help; the input is kept.
        terminal.type("\u001b")
        terminal.awaitScreen("closed help") { "Ctrl-C / Ctrl-D" !in it }
        assertContains(terminal.screen, " > abc| |")
        // With help closed, Esc clears the input.
        terminal.type("\u001b")
        terminal.awaitScreen("cleared input") { " > | |" in it }
    }

    @Test
    fun `editing stays within the text`() {
        val state = AppState(config)
        // On empty input, backspace and moving left change nothing and the cursor stays at 0.
        state.inputBackspace()
        state.inputMoveCursor(-1)
        assertEquals("" to 0, state.input.value to state.cursor.value)
        state.inputInsert("ac")
        // The move is clamped to 2, so the following delete at the end does nothing.
        state.inputMoveCursor(+5)
        state.inputDelete()
        assertEquals("ac" to 2, state.input.value to state.cursor.value)
        state.inputMoveCursor(-1)
        // With the cursor at 1, "b" goes between the two letters, giving "abc" with the cursor at
        // 2.
        state.inputInsert("b")
        state.inputCursorHome()
        state.inputBackspace()
        // Backspace at 0 does nothing; delete removes "a" to give "bc".
        state.inputDelete()
        assertEquals("bc" to 0, state.input.value to state.cursor.value)
        state.inputCursorEnd()
        state.inputBackspace()
        assertEquals("b" to 1, state.input.value to state.cursor.value)
    }

    @Test
    fun `focus wraps both ways and help toggles`() {
        val state = AppState(config)
        // -1 mod 3 is 2, so focus wraps from the input to the sidebar.
        state.cycleFocus(-1)
        assertEquals(2, state.focusIndex.value)
        state.cycleFocus(+1)
        assertEquals(0, state.focusIndex.value)
        state.toggleHelp()
        assertTrue(state.showHelp.value)
        state.toggleHelp()
        assertFalse(state.showHelp.value)
    }

    @Test
    fun `blank input and input during a reply are not sent`() {
        val state = AppState(config)
        state.inputInsert("   ")
        // Blank input is refused and adds no message.
        assertNull(state.submitInput())
        assertEquals(emptyList(), state.messages.value)
        state.inputClear()
        state.inputInsert("one")
        assertEquals("one", state.submitInput())
        state.inputInsert("two")
        // The reply to "one" is still streaming, so "two" is refused and left in the input.
        assertNull(state.submitInput())
        assertEquals("two", state.input.value)
    }

    @Test
    fun `a server that is down gives a System line and ends streaming`() {
        // The port is bound and then released, so nothing is listening and the connection is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val state = AppState(config.copy(server = "http://127.0.0.1:$closedPort/agentik"))
        state.inputInsert("hi")
        state.submitInput()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds until the failed send has finished.
        while (state.streaming.value && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(state.streaming.value)
        val system = assertIs<TuiMessage.System>(state.messages.value.last())
        // The error line must name ConnectException.
        assertContains(system.text, "ConnectException")
    }
}
