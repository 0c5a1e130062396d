package pw.binom.agentik.tui

/**
 * The value of the environment variable [key], or null when it is unset.
 */
expect fun platformEnv(key: String): String?
