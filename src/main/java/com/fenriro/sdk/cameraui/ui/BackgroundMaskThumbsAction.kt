/*
 * Forwards each list of checkable gallery thumbnails it receives to the camera overlay view, which
 * sets them as its background mask thumbnails.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource

private class BackgroundMaskThumbsAction(private val binding: FragmentCameraBinding) :
    Function1<List<CheckableSimpleGalleryResource>, Unit> {
    override fun invoke(galleryThumbs: List<CheckableSimpleGalleryResource>) {
        binding.cameraOverlayView.setBackgroundMaskThumbs(galleryThumbs)
    }
}
