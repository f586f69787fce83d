/*
 * Scrolls the background gallery to the checked thumb and passes that thumb's data to the
 * overlay's callback to apply as background. first throws if no thumb is checked; with thumbs
 * [unchecked, checked] it scrolls to index 1.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.cameraui.databinding.LayoutBgEffectBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource

internal class SetBackgroundMaskThumbsAction(
    val thumbs: List<CheckableSimpleGalleryResource>,
    val binding: LayoutBgEffectBinding,
    val overlayView: CameraOverlayView
) : Function0<Unit> {

    override fun invoke() {
        val (index, checkedThumb) = thumbs.withIndex().first { it.value.checked }
        binding.bgEffectGalleryListView.scrollToPosition(index)
        overlayView.actionCallback?.onApplySelectedBackground(checkedThumb.data)
    }
}
