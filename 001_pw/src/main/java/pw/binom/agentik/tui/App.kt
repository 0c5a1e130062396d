/*
 * Renders a terminal chat screen with Mosaic and routes keyboard input into AppState. App collects
 * the focus index and help flag and handles global keys in a preview handler on the outer Row: Tab
 * cycles focus, F1 toggles help, and Esc closes help or clears input. It stacks the header,
 * history, input line and footer in a column, and shows a help overlay below them while help is
 * on. Editing keys go through handleInputKey on the input line, which calls AppState mutators.
 * Each handler returns true to consume a key and false to let it pass on.
 */
package pw.binom.agentik.tui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jakewharton.mosaic.layout.KeyEvent
import com.jakewharton.mosaic.layout.drawBehind
import com.jakewharton.mosaic.layout.onPreviewKeyEvent
import com.jakewharton.mosaic.modifier.Modifier
import com.jakewharton.mosaic.ui.Column
import com.jakewharton.mosaic.ui.Row
import com.jakewharton.mosaic.ui.Text
import com.jakewharton.mosaic.ui.TextStyle

/**
 * Минимальный layout на Mosaic: заголовок, история, строка ввода и подвал.
 *
 * Help-оверлей выводится после основной строки, пока он включён.
 *
 * Состояние берётся из flow-ов `AppState` через `collectAsState`,
 * поэтому изменения видны сразу без явного trigger'а.
 */
@Composable
fun App(state: AppState) {
    val focus by state.focusIndex.collectAsState()
    val showHelp by state.showHelp.collectAsState()

    Row(
        modifier = Modifier
            .onPreviewKeyEvent { ev: KeyEvent ->
                when (ev.key) {
                    "Tab" -> {
                        // Shift+Tab moves focus backwards by passing -1, and plain Tab passes +1.
                        val delta = if (ev.shift) -1 else 1
                        state.cycleFocus(delta)
                        true
                    }

                    "F1" -> {
                        state.toggleHelp()
                        true
                    }

                    // Esc сначала закрывает подсказки, иначе очищает ввод при фокусе на нём
                    "Esc", "Escape" -> {
                        // Esc is consumed even when it does nothing, which happens when help is
                        // closed and focus is on history or the sidebar.
                        if (showHelp) {
                            state.setShowHelp(false)
                        } else if (focus == 0) {
                            state.inputClear()
                        }
                        true
                    }

                    else -> false
                }
            },
    ) {
        // The weight makes the column fill the remaining width of the Row.
        Column(modifier = Modifier.weight(1f)) {
            Header(state, focus)
            HistoryPanel(state)
            InputLine(state)
            Footer(state, showHelp)
        }
    }
    // The overlay sits outside the Row, so it is drawn after the main layout instead of replacing
    // it.
    if (showHelp) {
        HelpOverlay()
    }
}

@Composable
private fun Header(state: AppState, focus: Int) {
    val title by state.currentTitle.collectAsState()
    val convId by state.currentConversationId.collectAsState()
    val focusLabel = when (focus) {
        0 -> "input"
        1 -> "history"
        2 -> "sidebar"
        else -> "?"
    }
    // A long id is cut to its first 8 characters plus an ellipsis, so "abcdef123456" shows as " ·
    // abcdef12…", and a null id adds nothing.
    val convStr = convId?.let { " · ${it.take(8)}…" } ?: ""
    val titleStr = title ?: "(нет диалога)"
    Text(
        " agentik · ${state.config.id}$convStr · $titleStr · focus=$focusLabel ",
        textStyle = TextStyle.Bold + TextStyle.Invert,
    )
}

@Composable
private fun HistoryPanel(state: AppState) {
    val messages by state.messages.collectAsState()
    // Collecting historyScroll subscribes this panel, so a scroll change recomposes it even though
    // the value goes unused here.
    state.historyScroll.collectAsState()
    val rendered = if (messages.isEmpty()) {
        "  (пока пусто)\n  Tab — переключить фокус, F1 — подсказки.\n"
    } else {
        // Each message becomes one line with a prefix for its type. A 250-character tool result
        // shows its first 200 characters followed by "…".
        messages.joinToString("") { m ->
            when (m) {
                is TuiMessage.User -> "  > ${m.text}\n"
                is TuiMessage.Assistant -> "  ╰ ${m.text}\n"
                is TuiMessage.AssistantStreaming -> "  ╰ ${m.text} ▍\n"
                is TuiMessage.ToolCall -> "  ⚙ ${m.toolName}${m.title?.takeIf { it.isNotEmpty() }?.let { ": $it" }.orEmpty()}\n"
                is TuiMessage.ToolResult -> "    ↳ ${m.result.take(200)}${if (m.result.length > 200) "…" else ""}\n"
                is TuiMessage.System -> "  ── ${m.text}\n"
            }
        }
    }
    Text(rendered)
}

@Composable
private fun InputLine(state: AppState) {
    val text by state.input.collectAsState()
    val cursor by state.cursor.collectAsState()
    val streaming by state.streaming.collectAsState()
    // The character under the cursor is framed by bars. For "abc" with cursor 1 this gives
    // "a|b|c", and with cursor 3 it gives "abc| |".
    val cursorPos = cursor.coerceIn(0, text.length)
    val before = text.substring(0, cursorPos)
    val cursorChar = if (cursorPos < text.length) text[cursorPos].toString() else " "
    val after = if (cursorPos + 1 < text.length) text.substring((cursorPos + 1).coerceAtMost(text.length)) else ""
    val prompt = if (streaming) " ⋯" else " >"
    Text(
        "$prompt $before|$cursorChar|$after",
        modifier = Modifier
            .onPreviewKeyEvent { ev -> handleInputKey(state, ev) }
            .drawBehind { state.input },
    )
}

private fun handleInputKey(state: AppState, ev: KeyEvent): Boolean {
    // Ctrl and Alt combinations return false, so they pass through unhandled, such as the Ctrl-D
    // shown in the footer.
    if (ev.ctrl || ev.alt) return false
    return when (val key = ev.key) {
        "Enter" -> state.submitInput() != null
        "Backspace" -> {
            state.inputBackspace(); true
        }

        "Delete" -> {
            state.inputDelete(); true
        }

        "ArrowLeft", "Left" -> {
            state.inputMoveCursor(-1); true
        }

        "ArrowRight", "Right" -> {
            state.inputMoveCursor(+1); true
        }

        "Home" -> {
            state.inputCursorHome(); true
        }

        "End" -> {
            state.inputCursorEnd(); true
        }

        else -> {
            // Only single-character keys are inserted as text, and unknown named keys fall through
            // unconsumed.
            if (key.length == 1) {
                state.inputInsert(key)
                true
            } else false
        }
    }
}

@Composable
private fun Footer(state: AppState, showHelp: Boolean) {
    val hint = if (showHelp) {
        " ↑ наверху help-оверлей ↑ "
    } else {
        " Tab focus  ↑↓ scroll  Enter send  Esc clear  F1 help  Ctrl-D exit "
    }
    Text(hint, textStyle = TextStyle.Italic)
}

@Composable
private fun HelpOverlay() {
    Column(modifier = Modifier) {
        // substringAfter returns the whole text when the "В UI:\n" marker is missing.
        Text(usageText().substringAfter("В UI:\n"))
    }
}
