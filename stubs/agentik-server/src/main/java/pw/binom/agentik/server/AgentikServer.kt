/*
 * Stand-in for the agentik agent server that the client talks to. It speaks the same protocol on
 * 127.0.0.1 under /agentik, but its agent is plain: each message gets one tool call, word_count,
 * and a reply computed from the text and the conversation, streamed a word at a time.
 */
package pw.binom.agentik.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private class Conversation(val title: String) {
    var messages = 0
}

/**
 * Serves `POST /agentik/messages` on 127.0.0.1:[port] (0 picks a free port); see [main].
 */
class AgentikServer(port: Int, private val pauseMillis: Long = 40) {
    private val conversations = ConcurrentHashMap<String, MutableMap<String, Conversation>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        createContext("/agentik/messages") { exchange -> exchange.use { handle(it) } }
    }

    val port: Int get() = server.address.port

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return exchange.fail(405, "only POST is served")
        val request = runCatching { Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject }
            .getOrElse { return exchange.fail(400, "the body is not a JSON object") }
        fun field(name: String) = runCatching { request[name]?.jsonPrimitive?.contentOrNull }.getOrNull()
        val text = field("text").orEmpty()
        if (text.isBlank()) return exchange.fail(400, "text is blank")
        val words = text.trim().split(Regex("\\s+"))
        val clientConversations = conversations.computeIfAbsent(field("clientId").orEmpty()) { ConcurrentHashMap() }
        val (id, conversation) = field("conversationId")?.let { id -> clientConversations[id]?.let { id to it } }
            ?: (UUID.randomUUID().toString() to Conversation(words.take(5).joinToString(" ")))
        clientConversations[id] = conversation
        val number = synchronized(conversation) { ++conversation.messages }

        exchange.responseHeaders.add("Content-Type", "application/x-ndjson; charset=utf-8")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        fun send(event: JsonObject) {
            out.write((event.toString() + "\n").toByteArray())
            out.flush()
        }
        send(buildJsonObject { put("type", "conversation"); put("id", id); put("title", conversation.title) })
        send(buildJsonObject {
            put("type", "tool_call"); put("tool", "word_count"); put("title", "counting words")
            put("args", buildJsonObject { put("text", text) })
        })
        send(buildJsonObject { put("type", "tool_result"); put("tool", "word_count"); put("result", words.size.toString()) })
        val reply = "Message $number of this conversation: \"$text\" has ${words.size} word${if (words.size == 1) "" else "s"}."
        for (piece in Regex("\\S+\\s*").findAll(reply)) {
            Thread.sleep(pauseMillis)
            send(buildJsonObject { put("type", "delta"); put("text", piece.value) })
        }
        send(buildJsonObject { put("type", "done") })
    }

    private fun HttpExchange.fail(status: Int, reason: String) {
        val body = reason.toByteArray()
        sendResponseHeaders(status, body.size.toLong())
        responseBody.write(body)
    }
}

/** Starts the stand-in on 127.0.0.1, port 8080 unless the first argument gives another. */
fun main(args: Array<String>) {
    val server = AgentikServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("agentik server stand-in on http://127.0.0.1:${server.port}/agentik")
}
