/*
 * Turns raw terminal input into a flow of KeyEvent values, one per key press. A single lazily
 * built JLine reader, with its terminal in raw mode, is shared by every collection of
 * keyEventFlow. Each pass of the loop reads one char code and decodes it in order: escape
 * sequences, then control characters, then typed text including surrogate pairs. Reads block, so
 * cancellation is only seen once a read returns.
 */
package me.landania.objective.cli.common

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import org.jline.terminal.TerminalBuilder

/**
 * Built on the first read, so raw mode starts only when the flow is first collected and then stays
 * on.
 */
private val terminalReader by lazy {
    TerminalBuilder
        .terminal()
        .apply {
            enterRawMode()
        }
        .reader()
}

val keyEventFlow: Flow<KeyEvent> = flow {
    while (coroutineContext.isActive) {
        val char = terminalReader.read()
        // The end of input ends the flow.
        if (char == -1) break

        // Escape characters
        if (char == 27) {
            val nextChar = terminalReader.read()
            // Only these two second codes start a sequence; for any other, the escape and the code
            // read after it are dropped with no event.
            if (nextChar == 79 || nextChar == 91) {
                val finalChar = terminalReader.read().toChar()
                val keyEvent = when (finalChar) {
                    'A' -> KeyEvent(Key.DirectionUp)
                    'B' -> KeyEvent(Key.DirectionDown)
                    'C' -> KeyEvent(Key.DirectionRight)
                    'D' -> KeyEvent(Key.DirectionLeft)
                    'H' -> KeyEvent(Key.MoveHome)
                    'F' -> KeyEvent(Key.MoveEnd)
                    'P' -> KeyEvent(Key.F1)
                    'Q' -> KeyEvent(Key.F2)
                    'R' -> KeyEvent(Key.F3)
                    'S' -> KeyEvent(Key.F4)
                    else -> if (finalChar in '1'..'6') {
                        // Digit codes need one more char: a '~' closes a one-digit code, so '3'
                        // then '~' gives Delete.
                        val nextNextChar = terminalReader.read().toChar()

                        if (nextNextChar == '~') {
                            when (finalChar) {
                                '1' -> KeyEvent(Key.MoveHome)
                                '2' -> KeyEvent(Key.Insert)
                                '3' -> KeyEvent(Key.Delete)
                                '4' -> KeyEvent(Key.MoveEnd)
                                '5' -> KeyEvent(Key.PageUp)
                                '6' -> KeyEvent(Key.PageDown)
                                else -> KeyEvent(Key.Unknown)
                            }
                        } else {
                            // Two-digit codes end with one more char, which each also block reads
                            // and discards; for example '1', '5' gives F5. On the Unknown branches
                            // that last char is not read, so it is decoded next as a separate key.
                            when (finalChar) {
                                '1' -> when (nextNextChar) {
                                    '5' -> KeyEvent(Key.F5).also {
                                        terminalReader.read()
                                    }

                                    '7' -> KeyEvent(Key.F6).also {
                                        terminalReader.read()
                                    }

                                    '8' -> KeyEvent(Key.F7).also {
                                        terminalReader.read()
                                    }

                                    '9' -> KeyEvent(Key.F8).also {
                                        terminalReader.read()
                                    }

                                    else -> KeyEvent(Key.Unknown)
                                }

                                '2' -> when (nextNextChar) {
                                    '0' -> KeyEvent(Key.F9).also {
                                        terminalReader.read()
                                    }

                                    '1' -> KeyEvent(Key.F10).also {
                                        terminalReader.read()
                                    }

                                    '3' -> KeyEvent(Key.F11).also {
                                        terminalReader.read()
                                    }

                                    '4' -> KeyEvent(Key.F12).also {
                                        terminalReader.read()
                                    }

                                    else -> KeyEvent(Key.Unknown)
                                }

                                else -> KeyEvent(Key.Unknown)
                            }
                        }
                    } else {
                        KeyEvent(Key.Unknown)
                    }
                }
                emit(keyEvent)
            }
            // Skips the text checks after any escape, even when no event was emitted.
            continue
        }

        val textChar = char.toChar()

        // Control codes other than backspace, delete, carriage return and tab keep their raw code
        // on an Unknown event.
        if (Character.isISOControl(textChar)) {
            val keyEvent = when (textChar) {
                '\b', '\u007f' -> KeyEvent(Key.Backspace)
                '\r' -> KeyEvent(Key.Enter)
                '\t' -> KeyEvent(Key.Tab)
                else -> KeyEvent(Key.Unknown, codePoint = char)
            }
            emit(keyEvent)
            continue
        }

        // Tab and carriage return are control codes and were handled above, so the whitespace that
        // gets here is mainly the space bar.
        if (Character.isLetterOrDigit(textChar) || textChar.isWhitespace()) {
            emit(KeyEvent(Key.Type, textChar.code))
            continue
        }

        val isHighSurrogate = Character.isHighSurrogate(textChar)
        if (isHighSurrogate) {
            // The second read is always taken, so if it is not a low surrogate that char is lost
            // along with the first.
            val nextChar = terminalReader.read().toChar()
            val isLowSurrogate = Character.isLowSurrogate(nextChar)

            val keyEvent = if (isLowSurrogate) {
                val codePoint = "$textChar$nextChar".codePointAt(0)
                KeyEvent(Key.Type, codePoint = codePoint)
            } else {
                KeyEvent(Key.Unknown)
            }

            emit(keyEvent)
            continue
        }

        // Punctuation and symbols land here, while unassigned codes fall through to Unknown with
        // their code kept.
        if (Character.isDefined(textChar)) {
            emit(KeyEvent(Key.Type, codePoint = char))
            continue
        }

        emit(KeyEvent(Key.Unknown, codePoint = char))
    }
}
