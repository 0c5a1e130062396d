/*
 * Runs the Mosaic terminal UI and blocks until it ends; it builds one AppState from the config.
 */
package pw.binom.agentik.tui

import com.jakewharton.mosaic.runMosaicBlocking

import androidx.compose.runtime.remember

/**
 * Main TUI application.
 */
class TuiApp(private val config: TuiConfig) {

    fun run() {
        runMosaicBlocking {
            // remember builds the state once and keeps it across recompositions.
            val state = remember { AppState(config) }
            App(state)
        }
    }
}
