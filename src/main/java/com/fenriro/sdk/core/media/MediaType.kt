/*
 * Two media kinds that travel in a Parcel by their enum name.
 */
package com.fenriro.sdk.core.media

import android.os.Parcel
import android.os.Parcelable

enum class MediaType : Parcelable {
    Video, Image;

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaType> = object : Parcelable.Creator<MediaType> {
            // Reads the name back with valueOf, so a null string or a name that is not in the enum
            // throws.
            override fun createFromParcel(source: Parcel): MediaType =
                MediaType.valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<MediaType?> = arrayOfNulls(size)
        }
    }
}
