/*
 * Carries a video URI for picture-in-picture, plus a flag for opening PiP settings, across Parcel
 * boundaries with a hand-written Parcelable.
 */
package com.fenriro.sdk.cameraui.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class PipConfig(
    val video: Uri,
    val openPipSettings: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PipConfig> {
            override fun createFromParcel(parcel: Parcel): PipConfig {
                // Fields are read in the order writeToParcel writes them: the video, then the flag
                // as an int where nonzero means true. Changing the order on either side corrupts
                // the read.
                return PipConfig(
                    parcel.readParcelable(PipConfig::class.java.classLoader)!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<PipConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(video, flags)
        out.writeInt(if (openPipSettings) 1 else 0)
    }

    override fun describeContents(): Int = 0
}
