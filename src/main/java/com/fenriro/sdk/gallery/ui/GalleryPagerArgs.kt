/*
 * Holds the options for opening the gallery pager: which media types are allowed, the bounds on
 * how many items may be selected, and the open mode. Booleans are written as ints and the mode as
 * its name. createFromParcel must read the five values in exactly the order writeToParcel wrote
 * them.
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.domain.OpenGalleryMode

data class GalleryPagerArgs(
    val supportsVideo: Boolean = true,
    val supportsImage: Boolean = true,
    val maxItems: Int = Int.MAX_VALUE,
    val minItems: Int = 1,
    val mode: OpenGalleryMode = OpenGalleryMode.NORMAL
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (supportsVideo) 1 else 0)
        out.writeInt(if (supportsImage) 1 else 0)
        out.writeInt(maxItems)
        out.writeInt(minItems)
        out.writeString(mode.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryPagerArgs> = object : Parcelable.Creator<GalleryPagerArgs> {
            override fun newArray(size: Int): Array<GalleryPagerArgs?> = arrayOfNulls(size)

            override fun createFromParcel(parcel: Parcel): GalleryPagerArgs =
                GalleryPagerArgs(
                    supportsVideo = parcel.readInt() != 0,
                    supportsImage = parcel.readInt() != 0,
                    maxItems = parcel.readInt(),
                    minItems = parcel.readInt(),
                    mode = OpenGalleryMode.valueOf(parcel.readString()!!)
                )
        }
    }
}
