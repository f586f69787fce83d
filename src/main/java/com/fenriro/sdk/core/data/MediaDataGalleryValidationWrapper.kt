/*
 * Picks a validator for a content URI from the MIME type the ContentResolver reports and returns
 * that validator's result. Videos and pictures go to their own validators, audio is rejected as
 * UNSUPPORTED_FORMAT without any validator, and Uri.EMPTY gives null. Unknown or missing types
 * fall back on the URI text.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.core.SupportedMediaResourceType

internal class MediaDataGalleryValidationWrapper(
    private val context: Context,
    private val videoValidator: MediaDataGalleryValidator,
    private val imageValidator: MediaDataGalleryValidator
) {

    fun validate(uri: Uri): MediaValidationResultType? {
        if (uri == Uri.EMPTY) {
            return null
        }

        val mimeType = context.contentResolver.getType(uri) ?: ""
        val validator: MediaDataGalleryValidator = when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
            SupportedMediaResourceType.VIDEO -> videoValidator
            SupportedMediaResourceType.PICTURE -> imageValidator
            SupportedMediaResourceType.AUDIO -> return MediaValidationResultType.UNSUPPORTED_FORMAT
            else -> {
                if (uri.toString().contains("video")) {
                    videoValidator
                } else imageValidator
            }
        }

        return validator.getValidationResult(uri)
    }
}
