package me.landania.objective.cli.common

/**
 * A key as `keyEventFlow` decodes it; `Type` is typed text, whose code point the event carries.
 */
enum class Key {
    Type,
    Enter,
    Tab,
    Backspace,
    Insert,
    Delete,
    DirectionUp,
    DirectionDown,
    DirectionLeft,
    DirectionRight,
    MoveHome,
    MoveEnd,
    PageUp,
    PageDown,
    F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12,
    Unknown,
}
