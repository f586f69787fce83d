/*
 * Passes a gallery fragment's settings through a Parcel: the open mode, whether several items may
 * be picked, and which media type it lists. Enums are written as their names and the flag as 1 or
 * 0, and CREATOR must read them back in that same order.
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.domain.OpenGalleryMode

internal data class GalleryArgs(
    val mode: OpenGalleryMode,
    val supportsMultiChoice: Boolean = true,
    val galleryMediaType: GalleryMediaType = GalleryMediaType.EMPTY
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mode.name)
        out.writeInt(if (supportsMultiChoice) 1 else 0)
        out.writeString(galleryMediaType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryArgs> = object : Parcelable.Creator<GalleryArgs> {
            override fun newArray(size: Int): Array<GalleryArgs?> = arrayOfNulls(size)

            // A name with no matching constant makes valueOf throw, and a null string fails the
            // non-null assertion.
            override fun createFromParcel(parcel: Parcel): GalleryArgs =
                GalleryArgs(
                    OpenGalleryMode.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    GalleryMediaType.valueOf(parcel.readString()!!)
                )
        }
    }
}
