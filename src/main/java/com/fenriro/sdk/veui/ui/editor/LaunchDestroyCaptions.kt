/*
 * Stops the captions process held by the editor view model.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.launchDestroyCaptions() {
    captionsProcess.stop()
}
