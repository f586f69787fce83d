package com.fenriro.sdk.core.data

import android.net.Uri

interface MediaDataGalleryValidator {
    /**
     * Checks a selected gallery media [uri] and returns the result of the validation.
     * A valid file gets [MediaValidationResultType.VALID_FILE].
     */
    fun getValidationResult(uri: Uri): MediaValidationResultType

    companion object {
        /**
         * Tag for log output about gallery media validation.
         */
        const val LOG_TAG = "MediaGalleryValidator"
    }
}
