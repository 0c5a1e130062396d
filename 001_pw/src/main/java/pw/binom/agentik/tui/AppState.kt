/*
 * Holds all UI state as StateFlows and drives conversations with the agent. Editing methods splice
 * the input string at the cursor and keep the cursor within 0..length. submitInput moves the text
 * into the message list and launches a background send. Incoming events are folded into messages:
 * text deltas accumulate in one AssistantStreaming entry, which endReply later finalizes. The
 * streaming flag blocks a second send until the current reply, including its history save, has
 * finished.
 */
package pw.binom.agentik.tui

import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pw.binom.agentik.proto.AgentEvent

/**
 * The UI's state: focus, help, the input line and its cursor, and the conversation with the agent
 * at [TuiConfig.server]. Focus 0 is the input, 1 the history, 2 the sidebar. Unless started with
 * --no-history, the last conversation is restored at start and saved whenever a reply ends.
 */
class AppState(val config: TuiConfig) {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later sends still launch;
     * IO suits the blocking HTTP calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Lazy creation means a state that never submits never builds an agent.
     */
    private val agent by lazy { jvmCreateAgent(config.server, config.id) }
    /**
     * Null when history is disabled; every use goes through ?., so nothing is read or written.
     */
    private val history = if (config.historyEnabled) History(config.id) else null

    private val _focusIndex = MutableStateFlow(0)
    val focusIndex: StateFlow<Int> = _focusIndex.asStateFlow()

    private val _showHelp = MutableStateFlow(false)
    val showHelp: StateFlow<Boolean> = _showHelp.asStateFlow()

    private val _input = MutableStateFlow("")
    val input: StateFlow<String> = _input.asStateFlow()

    private val _cursor = MutableStateFlow(0)
    val cursor: StateFlow<Int> = _cursor.asStateFlow()

    private val _messages = MutableStateFlow<List<TuiMessage>>(emptyList())
    val messages: StateFlow<List<TuiMessage>> = _messages.asStateFlow()

    private val _streaming = MutableStateFlow(false)
    val streaming: StateFlow<Boolean> = _streaming.asStateFlow()

    private val _currentConversationId = MutableStateFlow<String?>(null)
    val currentConversationId: StateFlow<String?> = _currentConversationId.asStateFlow()

    private val _currentTitle = MutableStateFlow<String?>(null)
    val currentTitle: StateFlow<String?> = _currentTitle.asStateFlow()

    /** Lines the history is scrolled by; nothing changes it yet. */
    val historyScroll: StateFlow<Int> = MutableStateFlow(0).asStateFlow()

    init {
        // A restored conversation id makes the next send continue that conversation instead of
        // starting a new one.
        history?.load()?.let { (summary, messages) ->
            _currentConversationId.value = summary.id
            _currentTitle.value = summary.title
            _messages.value = messages
        }
    }

    /** Moves the focus by [delta], wrapping around both ways. */
    fun cycleFocus(delta: Int) = _focusIndex.update { (it + delta).mod(3) }

    fun toggleHelp() = _showHelp.update { !it }

    fun setShowHelp(show: Boolean) {
        _showHelp.value = show
    }

    fun inputInsert(text: String) {
        val at = _cursor.value
        // Example: with input "ac" and cursor 1, inserting "b" gives "abc" and moves the cursor to
        // 2.
        _input.update { it.substring(0, at) + text + it.substring(at) }
        _cursor.value = at + text.length
    }

    fun inputBackspace() {
        val at = _cursor.value
        // At position 0 there is nothing before the cursor, so input and cursor stay as they are.
        if (at == 0) return
        _input.update { it.removeRange(at - 1, at) }
        _cursor.value = at - 1
    }

    fun inputDelete() {
        val at = _cursor.value
        // Removes the character under the cursor and leaves the cursor where it is; at the end of
        // the text nothing happens.
        _input.update { if (at < it.length) it.removeRange(at, at + 1) else it }
    }

    /**
     * Clamps to the current text; with "ac" at cursor 2, moving by +5 leaves the cursor at 2.
     */
    fun inputMoveCursor(delta: Int) = _cursor.update { (it + delta).coerceIn(0, _input.value.length) }

    fun inputCursorHome() {
        _cursor.value = 0
    }

    fun inputCursorEnd() {
        _cursor.value = _input.value.length
    }

    fun inputClear() {
        _input.value = ""
        _cursor.value = 0
    }

    /**
     * Sends the input to the agent and streams the reply into [messages]. Returns the sent text, or
     * null when the input is blank or a reply is still streaming.
     */
    fun submitInput(): String? {
        val text = _input.value
        // Checking streaming here lets only one reply be in flight at a time.
        if (text.isBlank() || _streaming.value) return null
        // Clearing happens only once the message is accepted; a rejected input stays in the box
        // for the user.
        inputClear()
        add(TuiMessage.User(text, Clock.System.now()))
        // Set synchronously, before the launch, so a submit made right after this one already sees
        // a reply in progress.
        _streaming.value = true
        scope.launch {
            try {
                // The conversation id is read when the coroutine starts; a Conversation event then
                // stores the id the server assigned.
                agent.send(_currentConversationId.value, text).collect(::onAgentEvent)
                // Turns any streamed text into a final Assistant message once the flow completes.
                endReply()
            } catch (e: Exception) {
                // Finalizing first places the partial reply above the error line rather than
                // leaving it still streaming.
                endReply()
                add(TuiMessage.System("ошибка: ${e.message ?: e.javaClass.simpleName}", Clock.System.now()))
            } finally {
                // Saves after success or failure alike, but only when a conversation id is known;
                // a first send that fails before any id arrives saves nothing.
                _currentConversationId.value?.let { id ->
                    history?.save(ConvSummary(id, _currentTitle.value, Clock.System.now()), _messages.value)
                }
                // Cleared only after the save, so anyone waiting for streaming to turn false can
                // rely on the history file being written.
                _streaming.value = false
            }
        }
        return text
    }

    private fun onAgentEvent(event: AgentEvent) {
        val now = Clock.System.now()
        when (event) {
            is AgentEvent.Conversation -> {
                _currentConversationId.value = event.id
                _currentTitle.value = event.title
            }
            is AgentEvent.ToolCall -> add(TuiMessage.ToolCall(event.tool, event.title, event.args, now))
            is AgentEvent.ToolResult -> add(TuiMessage.ToolResult(event.tool, event.result, now))
            is AgentEvent.Delta -> _messages.update { messages ->
                val last = messages.lastOrNull()
                // Deltas "Hel" then "lo" produce one AssistantStreaming("Hello") that keeps the
                // first delta's timestamp; a delta after a tool result starts a new entry.
                if (last is TuiMessage.AssistantStreaming) {
                    messages.dropLast(1) + last.copy(text = last.text + event.text)
                } else {
                    messages + TuiMessage.AssistantStreaming(event.text, now)
                }
            }
        }
    }

    /** The reply streamed so far becomes the final one. */
    private fun endReply() = _messages.update { messages ->
        val last = messages.lastOrNull()
        // Only the last message is examined; if it is not streaming, for example when a reply is
        // only tool calls, the list is unchanged.
        if (last is TuiMessage.AssistantStreaming) messages.dropLast(1) + TuiMessage.Assistant(last.text, last.ts) else messages
    }

    /**
     * update applies changes atomically, so messages added from the UI thread and from the reply
     * coroutine do not overwrite each other.
     */
    private fun add(message: TuiMessage) = _messages.update { it + message }
}
