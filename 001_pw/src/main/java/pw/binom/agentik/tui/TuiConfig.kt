/*
 * Holds the resolved startup settings: server URL, client id and history flag.
 */
package pw.binom.agentik.tui

data class TuiConfig(val server: String, val id: String, val historyEnabled: Boolean)
