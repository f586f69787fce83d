/*
 * Opens the visual and time effects panel. It empties the visual effects adapter, hides the
 * actions, and turns off board gestures and navigation-button clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isVisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class EditorOverlayViewAnimateExpandVisualEffectsStart(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        binding.editorVisualAndTimeEffectsParentView.isVisible = true
        // The adapter is cleared each time this runs, so the panel starts with no items from
        // before.
        overlayView.visualEffectsAdapter.clear()
        overlayView.showActions(false)
        overlayView.allowBoardGestures(false)
        overlayView.enableClicksOnNavigationButtons(false)
    }
}
