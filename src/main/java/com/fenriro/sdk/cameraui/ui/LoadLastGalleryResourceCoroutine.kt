/*
 * Looks up the newest gallery resource URI and publishes it to the view model as a one-shot Event,
 * either NotAvailable or Content.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.withContext

/**
 * Loads the last gallery resource and publishes it as the last gallery resource result
 */
internal suspend fun CameraViewModel.loadLastGalleryResourceCoroutine() {
    // Runs the lookup on the default dispatcher, and the assignment below resumes on the caller's
    // context.
    val lastGalleryResource = withContext(CoroutineDispatcherProvider.default) {
        lastMediaResourceProvider.getLastResourceUri()
    }
    lastGalleryResourceData.value = if (lastGalleryResource.isNullOrEmpty()) {
        Event(CameraViewModel.LastGalleryResourceResult.NotAvailable)
    } else {
        Event(CameraViewModel.LastGalleryResourceResult.Content(lastGalleryResource!!))
    }
}
