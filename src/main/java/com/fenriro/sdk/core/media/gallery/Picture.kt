package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * Picture representation of [SimpleGalleryResource]
 */
data class Picture(
    override val sourceUri: Uri,
    override val displayName: String?,
    override val albumName: String,
    override val validationResultType: MediaValidationResultType?
) : SimpleGalleryResource()
