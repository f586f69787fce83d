package com.fenriro.sdk.export.data

import android.net.Uri

/**
 * Data class representing a preview of the exported video.
 *
 * @property imageUri The URI of the preview image.
 */
data class ExportedPreview internal constructor(
    val imageUri: Uri
)
