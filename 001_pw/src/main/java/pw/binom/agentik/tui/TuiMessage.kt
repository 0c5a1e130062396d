/*
 * Models a closed set of timestamped message kinds (system, user, streaming and finished assistant
 * text, tool calls and tool results), so a when over TuiMessage can cover every kind.
 */
package pw.binom.agentik.tui

import kotlin.time.Instant

sealed interface TuiMessage {
    val ts: Instant
    data class System(val text: String, override val ts: Instant) : TuiMessage
    data class User(val text: String, override val ts: Instant) : TuiMessage
    data class AssistantStreaming(val text: String, override val ts: Instant) : TuiMessage
    data class Assistant(val text: String, override val ts: Instant) : TuiMessage
    /**
     * title may be null; args is kept as one unparsed string.
     */
    data class ToolCall(val toolName: String, val title: String?, val args: String, override val ts: Instant) : TuiMessage
    data class ToolResult(val toolName: String, val result: String, override val ts: Instant) : TuiMessage
}
