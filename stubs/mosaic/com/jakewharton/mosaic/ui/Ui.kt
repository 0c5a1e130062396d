/*
 * Stand-in for the Mosaic runtime (com.jakewharton.mosaic), which no registry serves: only the
 * members that the client's App.kt and TuiApp.kt call, on the real Compose runtime.
 */
package com.jakewharton.mosaic.ui

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import com.jakewharton.mosaic.layout.DrawBehind
import com.jakewharton.mosaic.layout.KeyEvent
import com.jakewharton.mosaic.layout.PreviewKeyHandler
import com.jakewharton.mosaic.modifier.Modifier

/**
 * ANSI SGR attributes; `+` combines them.
 */
class TextStyle private constructor(private val codes: Set<Int>) {
    operator fun plus(other: TextStyle): TextStyle = TextStyle(codes + other.codes)

    internal fun apply(line: String): String =
        if (codes.isEmpty() || line.isEmpty()) line else "\u001b[${codes.sorted().joinToString(";")}m$line\u001b[0m"

    companion object {
        val Bold = TextStyle(setOf(1))
        val Italic = TextStyle(setOf(3))
        val Invert = TextStyle(setOf(7))
        internal val None = TextStyle(emptySet())
    }
}

interface RowScope {
    /** The node takes this share of the width that the row's other children leave. */
    fun Modifier.weight(weight: Float): Modifier = then(Weight(weight))
}

private object RowScopeInstance : RowScope

internal class Weight(val weight: Float)

internal class Node(val kind: Kind) {
    enum class Kind { Column, Row, Text }

    var modifier: Modifier = Modifier
    var text = ""
    var style = TextStyle.None
    val children = mutableListOf<Node>()

    /** Preview handlers run from the outermost node inward; the first that returns true wins. */
    fun dispatch(event: KeyEvent): Boolean =
        modifier.elements.any { it is PreviewKeyHandler && it.onKeyEvent(event) } ||
            children.any { it.dispatch(event) }

    fun render(width: Int): Block {
        // The drawBehind callbacks only run here and cannot draw anything, unlike Mosaic, whose
        // drawBehind lambda receives a DrawScope to draw into.
        modifier.elements.forEach { if (it is DrawBehind) it.onDraw() }
        return when (kind) {
            Kind.Text -> text.split('\n').let { lines ->
                Block(lines.map(style::apply), lines.map { it.codePointCount(0, it.length) })
            }
            Kind.Column -> children.map { it.render(width) }.let { blocks ->
                Block(blocks.flatMap { it.lines }, blocks.flatMap { it.widths })
            }
            Kind.Row -> renderRow(width)
        }
    }

    private fun renderRow(width: Int): Block {
        val weights = children.map { child ->
            child.modifier.elements.sumOf { if (it is Weight) it.weight.toDouble() else 0.0 }
        }
        val blocks = arrayOfNulls<Block>(children.size)
        val widths = IntArray(children.size)
        children.forEachIndexed { i, child ->
            if (weights[i] == 0.0) blocks[i] = child.render(width).also { widths[i] = it.width }
        }
        val left = (width - widths.sum()).coerceAtLeast(0)
        children.forEachIndexed { i, child ->
            if (weights[i] > 0.0) {
                widths[i] = (left * weights[i] / weights.sum()).toInt()
                blocks[i] = child.render(widths[i])
            }
        }
        val height = blocks.maxOfOrNull { it!!.lines.size } ?: 0
        val lines = (0 until height).map { row ->
            blocks.indices.joinToString("") { i ->
                val block = blocks[i]!!
                val line = block.lines.getOrElse(row) { "" }
                line + " ".repeat((widths[i] - block.widths.getOrElse(row) { 0 }).coerceAtLeast(0))
            }
        }
        return Block(lines, List(height) { widths.sum() })
    }
}

/** Rendered lines, with ANSI codes, and the width that each line shows. */
internal class Block(val lines: List<String>, val widths: List<Int>) {
    val width get() = widths.maxOrNull() ?: 0
}

internal class NodeApplier(root: Node) : AbstractApplier<Node>(root) {
    override fun insertTopDown(index: Int, instance: Node) = current.children.add(index, instance)

    override fun insertBottomUp(index: Int, instance: Node) {}

    override fun remove(index: Int, count: Int) = current.children.remove(index, count)

    override fun move(from: Int, to: Int, count: Int) = current.children.move(from, to, count)

    override fun onClear() = root.children.clear()
}

@Composable
private fun Layout(
    kind: Node.Kind,
    modifier: Modifier,
    text: String = "",
    style: TextStyle = TextStyle.None,
    content: @Composable () -> Unit = {},
) {
    ComposeNode<Node, NodeApplier>(
        factory = { Node(kind) },
        update = {
            set(modifier) { this.modifier = it }
            set(text) { this.text = it }
            set(style) { this.style = it }
        },
        content = content,
    )
}

/** Stacks its children top to bottom. */
@Composable
fun Column(modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    Layout(Node.Kind.Column, modifier, content = content)

/** Sets its children side by side. */
@Composable
fun Row(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
    Layout(Node.Kind.Row, modifier) { RowScopeInstance.content() }

/** Text, one terminal line for each line of [text]. */
@Composable
fun Text(text: String, modifier: Modifier = Modifier, textStyle: TextStyle = TextStyle.None) =
    Layout(Node.Kind.Text, modifier, text, textStyle)
