/*
 * Stand-in for the Mosaic runtime (com.jakewharton.mosaic), which no registry serves: only the
 * members that the client's App.kt and TuiApp.kt call, on the real Compose runtime.
 */
package com.jakewharton.mosaic.layout

import com.jakewharton.mosaic.modifier.Modifier

/**
 * A key read from the terminal: a printable character as itself, or a name such as "Enter",
 * "ArrowUp" or "F1"; Ctrl+letter is the letter with [ctrl].
 */
data class KeyEvent(
    val key: String,
    val alt: Boolean = false,
    val ctrl: Boolean = false,
    val shift: Boolean = false,
)

internal class PreviewKeyHandler(val onKeyEvent: (KeyEvent) -> Boolean)

internal class DrawBehind(val onDraw: () -> Unit)

/**
 * Sees a key before the nodes inside this one; returning true consumes it.
 */
fun Modifier.onPreviewKeyEvent(onPreviewKeyEvent: (KeyEvent) -> Boolean): Modifier =
    then(PreviewKeyHandler(onPreviewKeyEvent))

/**
 * Runs [onDraw] each time the node is drawn, before its own content.
 */
fun Modifier.drawBehind(onDraw: () -> Unit): Modifier = then(DrawBehind(onDraw))
