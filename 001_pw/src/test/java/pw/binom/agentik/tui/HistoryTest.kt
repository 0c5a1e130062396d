/*
 * Checks the history round trip through AppState against an in-process server, using a temporary
 * directory as user.home. send types a message, submits it and waits for the reply to end. That
 * wait also covers the save, because streaming turns false only after it.
 */
package pw.binom.agentik.tui

import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import pw.binom.agentik.server.AgentikServer

class HistoryTest {
    private val server = AgentikServer(0, pauseMillis = 1).start()
    private val home = Files.createTempDirectory("agentik-home").toFile()
    /**
     * Property initializers run in order, so the temp home exists before user.home points at it.
     * setProperty returns the previous value, which cleanUp restores.
     */
    private val userHome = System.setProperty("user.home", home.path)
    private val config = TuiConfig("http://127.0.0.1:${server.port}/agentik", "cli-tui:alice", historyEnabled = true)

    @AfterTest
    fun cleanUp() {
        System.setProperty("user.home", userHome)
        server.stop()
        home.deleteRecursively()
    }

    /**
     * Polls until streaming ends; by then the history file has been written.
     */
    private fun AppState.send(text: String) {
        inputInsert(text)
        submitInput()
        while (streaming.value) Thread.sleep(10)
    }

    /**
     * Lists every file anywhere under the temporary home.
     */
    private fun savedFiles() = home.walk().filter(File::isFile).toList()

    @Test
    fun `a reply saved by one run is restored by the next, which continues it`() {
        val first = AppState(config)
        first.send("hello there")
        val id = assertNotNull(first.currentConversationId.value)

        // The new state loads the saved conversation in its constructor.
        val second = AppState(config)
        assertEquals(id, second.currentConversationId.value)
        // The title comes from the server, which named the conversation after the first message.
        assertEquals("hello there", second.currentTitle.value)
        assertEquals(first.messages.value, second.messages.value)
        second.send("again")
        assertEquals(id, second.currentConversationId.value)
        val reply = assertIs<TuiMessage.Assistant>(second.messages.value.last())
        // "Message 2" shows the server continued the restored conversation rather than starting a
        // new one.
        assertTrue(reply.text.startsWith("Message 2 of this conversation"), reply.text)
    }

    @Test
    fun `with --no-history nothing is read or written`() {
        AppState(config.copy(historyEnabled = false)).send("not kept")
        // A state with history disabled leaves no file behind.
        assertEquals(emptyList(), savedFiles())

        AppState(config).send("kept")
        // The same client id always maps to the same file, so there is exactly one.
        val saved = savedFiles().single().readBytes()
        val state = AppState(config.copy(historyEnabled = false))
        assertEquals(emptyList(), state.messages.value)
        state.send("not kept either")
        // The disabled state neither loaded the saved messages nor rewrote the file, so its bytes
        // are unchanged.
        assertContentEquals(saved, savedFiles().single().readBytes())
    }
}
