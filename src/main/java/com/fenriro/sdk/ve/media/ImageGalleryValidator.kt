/*
 * Checks whether a Uri points to a readable picture and remembers the answer per Uri. The
 * content-resolver mime type must map to PICTURE, or the result is UNSUPPORTED_FORMAT. Then only
 * the image bounds are decoded from a read descriptor, and a missing descriptor, a failed decode
 * or any exception gives BROKEN_FILE.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor

class ImageGalleryValidator(private val context: Context) : MediaDataGalleryValidator {

    /**
     * Nothing in this class removes entries, so a file changed after its first check keeps its
     * first result.
     */
    private val validationResults = LinkedHashMap<Uri, MediaValidationResultType>()

    private fun validateImage(uri: Uri): MediaValidationResultType {
        val mimeType = uri.getMimeTypeByContentResolver(context)
        val resourceType = mimeType?.let { SupportedMediaResourceType.findTypeByMimeType(it) }

        // not a Picture
        if (resourceType != SupportedMediaResourceType.PICTURE) {
            return MediaValidationResultType.UNSUPPORTED_FORMAT
        }
        // Picture
        return try {
            // check that file not broken
            context.obtainReadFileDescriptor(uri)?.use { fd ->
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFileDescriptor(fd.fileDescriptor, null, options)
                // BitmapFactory leaves -1 in these fields when the image header cannot be decoded.
                if (options.outHeight == -1 || options.outWidth == -1) {
                    return MediaValidationResultType.BROKEN_FILE
                }
            } ?: return MediaValidationResultType.BROKEN_FILE
            MediaValidationResultType.VALID_FILE
        } catch (ex: Exception) {
            Log.w("MediaGalleryValidator", ex)
            MediaValidationResultType.BROKEN_FILE
        }
    }

    override fun getValidationResult(uri: Uri): MediaValidationResultType {
        val begin = SystemClock.elapsedRealtime()
        val result =
            if (uri == Uri.EMPTY) {
                MediaValidationResultType.UNSUPPORTED_FORMAT
            } else {
                validationResults.getOrPut(uri) { validateImage(uri) }
            }
        // The mime type is looked up again here, even for cached results, and the elapsed time is
        // read after that lookup, so it includes it.
        Log.d(
            "MediaGalleryValidator",
            "Validate image = $uri, mime = ${uri.getMimeTypeByContentResolver(context)}, result = $result, time = ${SystemClock.elapsedRealtime() - begin}"
        )
        return result
    }
}
