/*
 * A video range that carries its source, trim window, rotation, draw parameters and audio options,
 * and can be passed through a Parcel. It implements VideoDetails, so it can be read wherever a
 * VideoDetails is expected. Playback duration comes from the trim window alone. rotate() changes
 * the rotation in place. writeToParcel and the CREATOR must read and write the same fields in the
 * same order, because a Parcel is read by position.
 */
package com.fenriro.sdk.ve.domain

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.ve.data.VideoDrawParams
import java.util.UUID

data class VideoRecordRange(
    val mediaId: ParcelUuid = ParcelUuid(UUID.randomUUID()),
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri,
    override val mimeType: String = "video/mp4",
    override var playFromMs: Long = 0,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    val drawParams: VideoDrawParams = VideoDrawParams.DEFAULT,
    override val type: VideoSourceType,
    override var imageSourceUri: Uri? = null,
    override val pipApplied: Boolean,
    override val additionalAudioSourceUri: Uri = Uri.EMPTY,
    override val additionalAudioSourceVolume: Float = 1f,
    override val containsAudio: Boolean,
) : Parcelable, VideoDetails {

    /**
     * This is the trimmed window, with speed not applied; for example, playFromMs 1000 and
     * playToMs 4500 give 3500.
     */
    fun providePlaybackDurationMs(): Long = playToMs - playFromMs

    fun rotate() {
        // The change is made in place through the var. Because rotation is a constructor property
        // of this data class, rotating also changes equals and hashCode.
        rotation = rotation.rotate()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeParcelable(mediaId, flags)
            writeLong(durationMs)
            writeFloat(speed)
            writeParcelable(sourceUri, flags)
            writeString(mimeType)
            writeLong(playFromMs)
            writeLong(playToMs)
            // Enums are stored by constant name. On read, Rotation.valueOf throws if that name no
            // longer exists.
            writeString(rotation.name)
            writeParcelable(drawParams, flags)
            writeString(type.name)
            // imageSourceUri may be null, and it is the only parcelable that is read back without
            // a non-null assertion.
            writeParcelable(imageSourceUri, flags)
            // Booleans travel as 1 or 0, and on read any non-zero int means true.
            writeInt(if (pipApplied) 1 else 0)
            writeParcelable(additionalAudioSourceUri, flags)
            writeFloat(additionalAudioSourceVolume)
            writeInt(if (containsAudio) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoRecordRange> {
        /**
         * Reads must follow the write order exactly. Each !! throws NullPointerException if the
         * stored value came back null.
         */
        override fun createFromParcel(parcel: Parcel): VideoRecordRange = VideoRecordRange(
            mediaId = parcel.readParcelable(VideoRecordRange::class.java.classLoader)!!,
            durationMs = parcel.readLong(),
            speed = parcel.readFloat(),
            sourceUri = parcel.readParcelable(VideoRecordRange::class.java.classLoader)!!,
            mimeType = parcel.readString()!!,
            playFromMs = parcel.readLong(),
            playToMs = parcel.readLong(),
            rotation = Rotation.valueOf(parcel.readString()!!),
            drawParams = parcel.readParcelable(VideoRecordRange::class.java.classLoader)!!,
            type = VideoSourceType.valueOf(parcel.readString()!!),
            imageSourceUri = parcel.readParcelable(VideoRecordRange::class.java.classLoader),
            pipApplied = parcel.readInt() != 0,
            additionalAudioSourceUri = parcel.readParcelable(VideoRecordRange::class.java.classLoader)!!,
            additionalAudioSourceVolume = parcel.readFloat(),
            containsAudio = parcel.readInt() != 0
        )

        /**
         * Android uses this to size typed arrays when it unparcels collections of ranges.
         */
        override fun newArray(size: Int): Array<VideoRecordRange?> = arrayOfNulls(size)
    }

}
