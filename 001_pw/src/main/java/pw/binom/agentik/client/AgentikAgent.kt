/*
 * Sends a user message to the agent server and turns the server's line-by-line JSON reply into a
 * Flow of AgentEvent values. The flow is cold: each collection builds and sends a fresh POST, then
 * reads the response body lazily as the server writes it. Parsing ends at the "done" event or at
 * the end of the stream. Blocking network reads run on the IO dispatcher, while events reach the
 * collector in its own context.
 */
package pw.binom.agentik.client

import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.streams.asSequence
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import pw.binom.agentik.proto.Agent
import pw.binom.agentik.proto.AgentEvent

/**
 * Talks to the agent server at [baseUrl] as client [id]: `POST <baseUrl>/messages` with
 * `{"clientId", "conversationId", "text"}`; a 200 answer streams one JSON event a line until
 * `{"type":"done"}`, and any other status is an error whose body gives the reason.
 */
class AgentikAgent(private val id: String, private val baseUrl: String) : Agent {
    /**
     * One HttpClient per agent, reused by every send so connections can be shared across messages.
     */
    private val client = HttpClient.newHttpClient()

    override fun send(conversationId: String?, text: String): Flow<AgentEvent> = flow {
        val body = buildJsonObject {
            put("clientId", id)
            // When conversationId is null the key is left out entirely, which lets the server
            // start a new conversation.
            conversationId?.let { put("conversationId", it) }
            put("text", text)
        }
        val request = HttpRequest.newBuilder(URI.create("${baseUrl.trimEnd('/')}/messages"))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build()
        // ofLines yields a lazy Stream of lines, so events are emitted while the reply is still
        // arriving; send itself blocks only until the status and headers are in.
        val response = client.send(request, HttpResponse.BodyHandlers.ofLines())
        // use closes the line stream, and with it the connection, whether reading ends at "done",
        // on an exception or on cancellation.
        response.body().use { lines ->
            if (response.statusCode() != 200) {
                // The whole error body is read and joined into the message; a 500 with body "boom"
                // becomes IOException("HTTP 500: boom").
                throw IOException("HTTP ${response.statusCode()}: ${lines.asSequence().joinToString("\n")}")
            }
            // Blank lines are skipped; any other line that is not a JSON object makes parsing
            // throw and ends the flow with that exception.
            for (line in lines.asSequence().filter { it.isNotBlank() }) {
                val event = Json.parseToJsonElement(line).jsonObject
                // Unknown types are ignored. Missing strings become "" and missing titles stay
                // null. args is kept as the raw JSON text of whatever value the server sent.
                when (event.string("type")) {
                    "conversation" -> emit(AgentEvent.Conversation(event.string("id").orEmpty(), event.string("title")))
                    "tool_call" -> emit(AgentEvent.ToolCall(event.string("tool").orEmpty(), event.string("title"), event["args"]?.toString().orEmpty()))
                    "tool_result" -> emit(AgentEvent.ToolResult(event.string("tool").orEmpty(), event.string("result").orEmpty()))
                    "delta" -> emit(AgentEvent.Delta(event.string("text").orEmpty()))
                    "done" -> return@flow
                }
            }
        }
    }.flowOn(Dispatchers.IO)
}

/** The string field [name], or null when it is absent or null. */
internal fun JsonObject.string(name: String): String? = this[name]?.jsonPrimitive?.contentOrNull
