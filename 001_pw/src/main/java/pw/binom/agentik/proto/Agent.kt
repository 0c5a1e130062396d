package pw.binom.agentik.proto

import kotlinx.coroutines.flow.Flow

/**
 * The client side of an agent: one message out, the reply's events in as they arrive.
 */
interface Agent {
    /** Sends [text] in the conversation [conversationId], or in a new one when it is null. */
    fun send(conversationId: String?, text: String): Flow<AgentEvent>
}

sealed interface AgentEvent {
    data class Conversation(val id: String, val title: String?) : AgentEvent
    data class ToolCall(val tool: String, val title: String?, val args: String) : AgentEvent
    data class ToolResult(val tool: String, val result: String) : AgentEvent
    data class Delta(val text: String) : AgentEvent
}
