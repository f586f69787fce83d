/*
 * Closes the visual and time effects panel and turns board gestures and navigation-button clicks
 * back on, as a no-argument callback.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isInvisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class EditorOverlayViewAnimateCollapseVisualEffectsEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        // The view is set to INVISIBLE, so the panel keeps its layout space and the views around
        // it do not move.
        binding.editorVisualAndTimeEffectsParentView.isInvisible = true
        overlayView.allowBoardGestures(true)
        overlayView.enableClicksOnNavigationButtons(true)
    }
}
