/*
 * Immutable record pairing an id and optional title with an update Instant.
 */
package pw.binom.agentik.tui

import kotlin.time.Instant

data class ConvSummary(val id: String, val title: String?, val updatedAt: Instant)
