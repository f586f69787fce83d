package com.fenriro.sdk.veui.ui.editor

/**
 * Only delegates to restartVideo; no other state changes here.
 */
private fun EditorViewModel.restartVideoAfterAutoCut() {
    restartVideo()
}
