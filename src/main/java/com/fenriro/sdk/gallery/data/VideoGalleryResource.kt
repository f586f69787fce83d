/*
 * Gallery video item that also implements VideoDetails, adding playback speed, a trim range,
 * rotation, a picture-in-picture flag and an optional extra audio track with volume. Equality and
 * hashing defer to GalleryResource, so two items with the same source URI are equal whatever their
 * trim or rotation.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import androidx.annotation.Keep
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

/**
 * playToMs defaults to durationMs, so an item built without a range plays from 0 to its full
 * length.
 */
@Keep
data class VideoGalleryResource(

    override val durationMs: Long,

    override val speed: Float,

    override val sourceUri: Uri,

    override var album: String = "Others",

    override val height: Int,

    override val width: Int,

    override val mimeType: String,

    override var playFromMs: Long = 0,

    override var playToMs: Long = durationMs,

    override var rotation: Rotation = Rotation.ROTATION_0,

    override val validationResult: MediaValidationResultType?,

    override val type: VideoSourceType = VideoSourceType.GALLERY,

    override var imageSourceUri: Uri? = null,

    override val pipApplied: Boolean,

    override val additionalAudioSourceUri: Uri = Uri.EMPTY,

    override val additionalAudioSourceVolume: Float = 1.0f,

    override val containsAudio: Boolean

) : GalleryResource(), VideoDetails {

    /**
     * Provide durationMs
     */
    override fun provideDuration(): Long = durationMs

    // Equality is by thumbnail id, see GalleryResource.equals
    override fun equals(other: Any?): Boolean = super.equals(other)

    /**
     * Hash comes only from sourceUri, so changing the var fields leaves it stable inside
     * hash-based collections.
     */
    override fun hashCode(): Int = super.hashCode()
}
