package com.fenriro.sdk.veui.ui.widget

/**
 * The editor's close button: a plain back, or (editing a draft) close with the trim button shown.
 */
enum class EditorCloseButtonState {
    NORMAL,
    DRAFTS
}
