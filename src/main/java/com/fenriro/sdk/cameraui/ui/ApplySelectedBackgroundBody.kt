/*
 * Applies a gallery file as the separated background: the current action provider builds an
 * action, and that action reaches the effect player only if the file is still the latest pick.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.domain.ArEffectActionParams
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

internal suspend fun CameraViewModel.applySelectedBackgroundBody(galleryResource: SimpleGalleryResource) {
    val backgroundSeparationData = arEffectActionProvider.value
    // Any other provider type, or null, makes this call do nothing.
    if (backgroundSeparationData is BackgroundSeparationActionDataProvider) {
        // doAction suspends, so a newer selection can replace lastBackgroundResource while it
        // runs.
        val actionType = backgroundSeparationData.doAction(
            ArEffectActionParams.BackgroundFile(galleryResource)
        )

        // Apply only if this resource is still the most recently selected background
        if (lastBackgroundResource == galleryResource) {
            arEffectHandler.invokeEffectPlayerMethod(actionType)
        }
    }
}
