package com.fenriro.sdk.gallery.ui.preview

/**
 * Whether a preview is open, shared by the gallery screens so only one preview opens at a time.
 */
class PreviewHandler {
    var isInProgress: Boolean = false
        private set

    fun startPreview() {
        isInProgress = true
    }

    fun finishPreview() {
        isInProgress = false
    }
}
