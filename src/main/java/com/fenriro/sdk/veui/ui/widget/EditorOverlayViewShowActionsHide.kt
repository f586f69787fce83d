/*
 * Makes every action view invisible when show is false; when show is true it does nothing and
 * leaves visibility to the show variant.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isInvisible

internal class EditorOverlayViewShowActionsHide(
    private val show: Boolean,
    private val overlayView: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        if (!show) {
            overlayView.actionViews.forEach { actionView ->
                actionView.isInvisible = true
            }
        }
    }
}
