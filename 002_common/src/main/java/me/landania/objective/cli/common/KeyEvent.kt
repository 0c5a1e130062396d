package me.landania.objective.cli.common

/**
 * One key press; codePoint is set for typed text and for characters no key stands for.
 */
data class KeyEvent(val key: Key, val codePoint: Int? = null)
