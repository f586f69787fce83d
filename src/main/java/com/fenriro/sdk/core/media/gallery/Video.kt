package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * Video representation of [SimpleGalleryResource]
 *
 * @param duration video file duration
 */
data class Video(
    override val sourceUri: Uri,
    override val displayName: String?,
    override val albumName: String,
    val duration: Long,
    override val validationResultType: MediaValidationResultType?,
) : SimpleGalleryResource()
