/*
 * Reads environment variables through System.getenv and builds an AgentikAgent for the JVM.
 */
package pw.binom.agentik.tui

import pw.binom.agentik.client.AgentikAgent
import pw.binom.agentik.proto.Agent

actual fun platformEnv(key: String): String? = System.getenv(key)

fun jvmCreateAgent(baseUrl: String, id: String): Agent = AgentikAgent(id, baseUrl)
