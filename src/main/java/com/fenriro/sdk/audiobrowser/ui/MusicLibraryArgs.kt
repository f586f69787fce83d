/*
 * Carries the music library's launch options through an Android Parcel, where writeToParcel and
 * the CREATOR companion must handle all six fields in the same order and types.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType

data class MusicLibraryArgs(
    val observeActiveAudioTrack: Boolean = false,
    val lastTrack: TrackData? = null,
    val trackType: TrackType = TrackType.ALL,
    val minTrackDurationMs: Long,
    val videoDurationMs: Long,
    val fromRecommendedSound: Boolean = false,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are written as ints, 1 for true and 0 for false, and reading treats any nonzero
        // value as true.
        out.writeInt(if (observeActiveAudioTrack) 1 else 0)
        out.writeParcelable(lastTrack, flags)
        // The enum is stored by its name, and valueOf throws if no TrackType constant matches the
        // name read back.
        out.writeString(trackType.name)
        out.writeLong(minTrackDurationMs)
        out.writeLong(videoDurationMs)
        out.writeInt(if (fromRecommendedSound) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MusicLibraryArgs> {
        /**
         * Fields are read in exactly the order writeToParcel wrote them, because a mismatch would
         * shift every later value.
         */
        override fun createFromParcel(parcel: Parcel): MusicLibraryArgs = MusicLibraryArgs(
            observeActiveAudioTrack = parcel.readInt() != 0,
            lastTrack = parcel.readParcelable(MusicLibraryArgs::class.java.classLoader),
            trackType = TrackType.valueOf(parcel.readString()!!),
            minTrackDurationMs = parcel.readLong(),
            videoDurationMs = parcel.readLong(),
            fromRecommendedSound = parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<MusicLibraryArgs?> = arrayOfNulls(size)
    }
}
