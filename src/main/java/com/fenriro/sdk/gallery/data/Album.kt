package com.fenriro.sdk.gallery.data

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * Plain data class: equality compares every field, unlike GalleryResource, which compares
 * thumbnail ids only.
 */
data class Album(
    /**
     * Source media uri.
     */
    val sourceUri: Uri,

    /**
     * Album title.
     */
    val title: String,

    /**
     * Items count inside album.
     */
    val itemsCount: Int,

    /**
     * Is parent album with media from all albums.
     */
    val isParent: Boolean,

    /**
     * Parent resource validation result.
     */
    val validationResult: MediaValidationResultType?
)
