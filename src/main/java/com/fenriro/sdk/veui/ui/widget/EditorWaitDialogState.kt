package com.fenriro.sdk.veui.ui.widget

/**
 * What the editor's wait dialog is waiting for.
 */
enum class EditorWaitDialogState {
    DRAFT_SAVING,
    EFFECTS_LOADING,
    EFFECT_ACTIVATION
}
