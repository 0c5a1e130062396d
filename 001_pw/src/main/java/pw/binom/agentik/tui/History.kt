/*
 * Persists one conversation per client id as a JSON file that holds a summary object and an
 * ordered message array. save rewrites the whole file on every call. load reads it back and
 * rebuilds the typed messages, failing loudly on missing fields or unknown types. The tool-call
 * and tool-result JSON fields mirror the ones the agent protocol uses.
 */
package pw.binom.agentik.tui

import java.io.File
import java.net.URLEncoder
import kotlin.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import pw.binom.agentik.client.string

/**
 * The last conversation of client [clientId], kept as JSON in one file under the user's home.
 */
internal class History(clientId: String) {
    /**
     * URL-encoding makes the id safe to use as a file name; "cli-tui:alice" becomes
     * "~/.agentik-tui/cli-tui%3Aalice.json". user.home is read when the History object is built.
     */
    val file = File(System.getProperty("user.home"), ".agentik-tui/${URLEncoder.encode(clientId, Charsets.UTF_8)}.json")

    /** The saved conversation and its messages, or null when none was saved. */
    fun load(): Pair<ConvSummary, List<TuiMessage>>? {
        // An absent file is the only case that returns null; a file lacking "conversation", "id"
        // or "updatedAt" throws instead.
        if (!file.exists()) return null
        val saved = Json.parseToJsonElement(file.readText()).jsonObject
        val conversation = saved.getValue("conversation").jsonObject
        val summary = ConvSummary(
            conversation.string("id")!!,
            conversation.string("title"),
            Instant.parse(conversation.string("updatedAt")!!),
        )
        // Messages come back in the order they were saved.
        return summary to saved.getValue("messages").jsonArray.map { it.jsonObject.toMessage() }
    }

    fun save(summary: ConvSummary, messages: List<TuiMessage>) {
        val saved = buildJsonObject {
            put("conversation", buildJsonObject {
                put("id", summary.id)
                // A null title is written as JSON null, which string() later reads back as null.
                put("title", summary.title)
                put("updatedAt", summary.updatedAt.toString())
            })
            put("messages", buildJsonArray { messages.forEach { add(it.toJson()) } })
        }
        // Creates the .agentik-tui directory on first save; writeText then replaces any earlier
        // content.
        file.parentFile.mkdirs()
        file.writeText(saved.toString())
    }

    private fun TuiMessage.toJson() = buildJsonObject {
        put("ts", ts.toString())
        // Binding the receiver to m enables smart casts in each branch.
        when (val m = this@toJson) {
            is TuiMessage.System -> { put("type", "system"); put("text", m.text) }
            is TuiMessage.User -> { put("type", "user"); put("text", m.text) }
            is TuiMessage.AssistantStreaming -> { put("type", "assistant"); put("text", m.text) }
            is TuiMessage.Assistant -> { put("type", "assistant"); put("text", m.text) }
            is TuiMessage.ToolCall -> { put("type", "tool_call"); put("tool", m.toolName); put("title", m.title); put("args", m.args) }
            is TuiMessage.ToolResult -> { put("type", "tool_result"); put("tool", m.toolName); put("result", m.result) }
        }
    }

    private fun JsonObject.toMessage(): TuiMessage {
        // Every message must carry a ts; a missing one throws before the type is looked at.
        val ts = Instant.parse(string("ts")!!)
        // An unknown type fails with an error that names the file and the type, rather than
        // dropping the message.
        return when (string("type")) {
            "system" -> TuiMessage.System(string("text")!!, ts)
            "user" -> TuiMessage.User(string("text")!!, ts)
            "assistant" -> TuiMessage.Assistant(string("text")!!, ts)
            "tool_call" -> TuiMessage.ToolCall(string("tool")!!, string("title"), string("args")!!, ts)
            "tool_result" -> TuiMessage.ToolResult(string("tool")!!, string("result")!!, ts)
            else -> error("unknown message type in $file: ${string("type")}")
        }
    }
}
