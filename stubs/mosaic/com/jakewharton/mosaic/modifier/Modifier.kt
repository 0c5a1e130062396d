/*
 * Stand-in for the Mosaic runtime (com.jakewharton.mosaic), which no registry serves: only the
 * members that the client's App.kt and TuiApp.kt call, on the real Compose runtime.
 */
package com.jakewharton.mosaic.modifier

/**
 * An ordered chain of elements (key handlers, draw callbacks, weights) attached to a node.
 */
open class Modifier internal constructor(internal val elements: List<Any>) {
    internal fun then(element: Any): Modifier = Modifier(elements + element)

    companion object : Modifier(emptyList())
}
