package com.fenriro.sdk.gallery.data

import android.net.Uri
import androidx.annotation.Keep
import com.fenriro.sdk.core.data.MediaValidationResultType

@Keep
data class ImageGalleryResource(

    override val sourceUri: Uri,

    override var album: String = "Others",

    override val height: Int,

    override val width: Int,

    override val mimeType: String,

    override val validationResult: MediaValidationResultType?,

    ): GalleryResource() {

    /**
     * Images have no duration, so this is always 0.
     */
    override fun provideDuration(): Long = 0L

    // Equality is by thumbnail id, see GalleryResource.equals
    override fun equals(other: Any?): Boolean = super.equals(other)

    /**
     * Replaces the data class's field-by-field equals and hashCode, so changing the var album
     * never alters equality or the hash.
     */
    override fun hashCode(): Int = super.hashCode()
}
