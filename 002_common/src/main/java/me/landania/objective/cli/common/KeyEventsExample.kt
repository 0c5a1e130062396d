package me.landania.objective.cli.common

import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.runBlocking

/**
 * Prints each key press as `keyEventFlow` decodes it, until `q` or the end of input.
 */
fun main() = runBlocking {
    println("Press keys; q quits.")
    keyEventFlow
        .takeWhile { it.codePoint != 'q'.code }
        .collect { event ->
            val text = event.codePoint?.let { " U+%04X %s".format(it, Character.toString(it)) }.orEmpty()
            print("${event.key}$text\r\n")
            System.out.flush()
        }
}
