/*
 * Makes every action view visible when show is true; when show is false it does nothing and leaves
 * hiding to the hide variant.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isVisible

internal class EditorOverlayViewShowActionsShow(
    private val show: Boolean,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (show) {
            overlayView.actionViews.forEach { actionView ->
                actionView.isVisible = true
            }
        }
    }
}
