/*
 * Bundles a library track, a video duration in milliseconds and optional raw sound data so they
 * can be passed as one Parcelable, with the parcel format written out by hand.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.core.domain.SoundRawData

data class TrackCutArgs(
    val track: MusicLibraryTrack,
    val videoDurationMs: Long,
    val soundRawData: SoundRawData?,
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TrackCutArgs> {
        /**
         * Reads the fields in the same order that writeToParcel writes them, and a null track
         * fails here at the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel): TrackCutArgs {
            return TrackCutArgs(
                track = parcel.readParcelable(MusicLibraryTrack::class.java.classLoader)!!,
                videoDurationMs = parcel.readLong(),
                soundRawData = parcel.readParcelable(TrackCutArgs::class.java.classLoader),
            )
        }

        override fun newArray(size: Int): Array<TrackCutArgs?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero marks the contents as holding no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(track, flags)
        out.writeLong(videoDurationMs)
        out.writeParcelable(soundRawData, flags)
    }
}
