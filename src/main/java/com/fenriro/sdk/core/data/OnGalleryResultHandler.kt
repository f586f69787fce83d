package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.domain.OpenGalleryMode

/**
 * Declared as a fun interface so callers can pass a lambda.
 */
fun interface OnGalleryResultHandler {

    /**
     * @param selectedUris List of file Uris selected by a user in the given [mode].
     */
    fun handleGalleryResult(mode: OpenGalleryMode, selectedUris: List<Uri>)
}
