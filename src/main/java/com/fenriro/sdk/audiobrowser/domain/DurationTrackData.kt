/*
 * Parcelable track record with an id, a URI, a duration, a source and an optional subtitle and
 * range. writeToParcel and the private constructor must keep the same field order, since Parcel
 * reads values back by position. createRemote and createLocal set the source and pick the id,
 * leaving fromMs and toMs at 0.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

data class DurationTrackData(
    val id: UUID,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val source: TrackSource,
    val subtitle: String? = null,
    val fromMs: Long = 0,
    val toMs: Long = 0,
) : Parcelable {

    /**
     * Reads in the exact order writeToParcel writes; a null title or uri throws here through the
     * non-null assertions.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readSerializable() as UUID,
        parcel.readString()!!,
        parcel.readParcelable(DurationTrackData::class.java.classLoader)!!,
        parcel.readLong(),
        TrackSource.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeSerializable(id)
            writeString(title)
            writeParcelable(uri, flags)
            writeLong(durationMs)
            // Stored by enum name, so renaming a TrackSource constant breaks valueOf when reading
            // older parcels.
            writeString(source.name)
            writeString(subtitle)
            writeLong(fromMs)
            writeLong(toMs)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DurationTrackData> =
            object : Parcelable.Creator<DurationTrackData> {
                override fun createFromParcel(parcel: Parcel): DurationTrackData {
                    return DurationTrackData(parcel)
                }

                override fun newArray(size: Int): Array<DurationTrackData?> {
                    return arrayOfNulls(size)
                }
            }

        fun createRemote(
            id: String? = null,
            title: String,
            uri: Uri,
            durationMs: Long,
            subtitle: String? = null,
            imageUrl: String? = null,
        ): DurationTrackData {
            // A null or empty id gets a random UUID; a malformed string makes UUID.fromString
            // throw IllegalArgumentException. imageUrl is accepted but never stored.
            val effId = if (id.isNullOrEmpty()) UUID.randomUUID() else UUID.fromString(id)
            return DurationTrackData(
                effId,
                title,
                uri,
                durationMs,
                TrackSource.REMOTE,
                subtitle
            )
        }

        /**
         * Every local track gets a new random UUID, so two calls with the same URI produce
         * different ids.
         */
        fun createLocal(
            title: String,
            uri: Uri,
            durationMs: Long,
            subtitle: String? = null,
        ): DurationTrackData {
            return DurationTrackData(
                UUID.randomUUID(),
                title,
                uri,
                durationMs,
                TrackSource.LOCAL,
                subtitle
            )
        }
    }
}
