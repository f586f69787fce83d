package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * Empty media object representation
 *
 * @property sourceUri source media file URI
 * @property displayName human friendly source media file name
 * @property albumName name of the album for the source media file.
 * @property validationResultType validation result type for source media file
 */
data class Empty(
    override val sourceUri: Uri = Uri.EMPTY,
    override val displayName: String? = null,
    override val albumName: String = "",
    override val validationResultType: MediaValidationResultType? = null,
) : SimpleGalleryResource()
