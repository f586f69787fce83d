/*
 * Forwards a tapped thumb's underlying data to the overlay's action callback as the selected
 * gallery thumb, if a callback is set.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource

class BgEffectsThumbClickAction(
    val overlayView: CameraOverlayView
) : Function1<CheckableSimpleGalleryResource, Unit> {

    override fun invoke(resource: CheckableSimpleGalleryResource) {
        overlayView.actionCallback?.onGalleryThumbSelected(resource.data)
    }
}
