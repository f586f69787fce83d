/*
 * Forwards a chosen gallery resource to the select call of the shared checkable thumbs holder.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

/** Select [SimpleGalleryResource] for BG separation. */
internal suspend fun CameraViewModel.selectForBgSeparationCoroutine(resource: SimpleGalleryResource) {
    checkableThumbsHolder.select(resource)
}
