package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.core.data.MediaValidationResultType
import java.util.UUID

@Keep
abstract class GalleryResource {

    /**
     * Resource file uri.
     */
    abstract val sourceUri: Uri

    /**
     * Path to source album
     */
    abstract val album: String

    /**
     * Height in pixels.
     */
    abstract val height: Int

    /**
     * Width in pixels.
     */
    abstract val width: Int

    /**
     * Mime-type of file
     */
    abstract val mimeType: String

    /**
     * Resource validation result.
     */
    abstract val validationResult: MediaValidationResultType?

    /**
     * Generate thumbnail unique id from source file uri.
     */
    fun provideThumbId(): ParcelUuid = ParcelUuid(UUID.nameUUIDFromBytes(sourceUri.toString().toByteArray()))

    /**
     * Provide durationMs
     */
    abstract fun provideDuration(): Long

    /**
     * Use thumbId for equality check.
     */
    override fun hashCode(): Int {
        // nameUUIDFromBytes always maps the same uri string to the same id, so equal resources
        // also hash alike.
        return provideThumbId().hashCode()
    }

    /**
    * Use thumbId for equality check.
    */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GalleryResource) return false

        // Only the uri matters: an image and a video sharing one source uri are equal, whatever
        // their size, album or type.
        return provideThumbId() == other.provideThumbId()
    }
}
