package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

/**
 * Gallery Resource wrapper with [checked] flag
 */
data class CheckableSimpleGalleryResource (
    val data : SimpleGalleryResource,
    val checked : Boolean = false,
    val uncheckable : Boolean = true
)
