/*
 * Hides the given parent view and turns navigation-button clicks back on; board gestures are left
 * unchanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import androidx.core.view.isInvisible

internal class EditorOverlayViewAnimateCollapseAutoCutStateEnd(
    private val parentView: View,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        parentView.isInvisible = true
        overlayView.enableClicksOnNavigationButtons(true)
    }
}
