package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * One picture or video of the device gallery, as the pickers show it.
 */
sealed class SimpleGalleryResource {
    abstract val sourceUri: Uri
    abstract val displayName: String?
    abstract val albumName: String
    abstract val validationResultType: MediaValidationResultType?
}

/**
 * Reads the gallery's pictures and videos.
 */
interface SimpleMediaDataProvider {
    fun loadSimpleGalleryResources(): List<SimpleGalleryResource>

    /** @throws IllegalArgumentException for a URI that is not a content URI. */
    fun convertToSimpleGalleryResource(uri: Uri): SimpleGalleryResource
}
