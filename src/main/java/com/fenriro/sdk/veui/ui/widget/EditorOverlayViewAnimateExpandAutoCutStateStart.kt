/*
 * Shows the given parent view, hides the actions and turns off navigation-button clicks; unlike
 * the music variant, it does not change board gestures.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import androidx.core.view.isVisible

internal class EditorOverlayViewAnimateExpandAutoCutStateStart(
    private val parentView: View,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        parentView.isVisible = true
        overlayView.showActions(false)
        overlayView.enableClicksOnNavigationButtons(false)
    }
}
