/*
 * Holds the result of one export: the source, sound track and preview URIs, the frame size and the
 * duration in milliseconds, and lets it travel through Android Parcels. writeToParcel writes the
 * fields in a fixed order and CREATOR reads them back in that same order, so any added or
 * reordered field must change both.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ExportedVideo(
    var sourceUri: Uri,
    val width: Int,
    val height: Int,
    val soundTrackUri: Uri,
    val interactivePreviewUri: Uri,
    val durationMs: Long
) : Parcelable {
    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writing the URIs with writeParcelable stores their class with the value, which
        // readParcelable needs to rebuild them.
        out.writeParcelable(sourceUri, flags)
        out.writeInt(width)
        out.writeInt(height)
        out.writeParcelable(soundTrackUri, flags)
        out.writeParcelable(interactivePreviewUri, flags)
        out.writeLong(durationMs)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExportedVideo> = object : Parcelable.Creator<ExportedVideo> {
            override fun createFromParcel(parcel: Parcel): ExportedVideo {
                // The reads must match writeToParcel's order (URI, width, height, URI, URI,
                // duration), and each !! throws if a URI comes back null.
                return ExportedVideo(
                    parcel.readParcelable(ExportedVideo::class.java.classLoader)!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readParcelable(ExportedVideo::class.java.classLoader)!!,
                    parcel.readParcelable(ExportedVideo::class.java.classLoader)!!,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ExportedVideo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
