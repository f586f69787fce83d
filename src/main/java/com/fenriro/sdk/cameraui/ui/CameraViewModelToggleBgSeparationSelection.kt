/*
 * Toggles a gallery item's selection in the checkable thumbnails holder for background separation.
 * Videos must pass validation first; a failing video posts an error event and its selection stays
 * unchanged.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException

internal suspend fun CameraViewModel.toggleBgSeparationSelectionCoroutine(simpleGalleryResource: SimpleGalleryResource) {
    // Resources that are not videos skip validation and are always toggled.
    if (simpleGalleryResource is Video &&
        videoValidator.getValidationResult(simpleGalleryResource.sourceUri) !=
        MediaValidationResultType.VALID_FILE
    ) {
        errorToastData.postValue(Event(BgEffectVideoException()))
    } else {
        checkableThumbsHolder.toggleSelection(simpleGalleryResource)
    }
}
