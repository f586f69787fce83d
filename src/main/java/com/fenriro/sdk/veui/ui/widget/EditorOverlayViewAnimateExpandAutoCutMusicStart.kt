/*
 * Opens the auto-cut music panel and locks the rest of the editor by hiding the actions and
 * turning off board gestures and navigation-button clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isVisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class EditorOverlayViewAnimateExpandAutoCutMusicStart(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorAutoCutMusicParentView.isVisible = true
        overlayView.showActions(false)
        overlayView.allowBoardGestures(false)
        // Clicks stay off until a later callback calls enableClicksOnNavigationButtons(true).
        overlayView.enableClicksOnNavigationButtons(false)
    }
}
