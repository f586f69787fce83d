/*
 * Carries the editor's start parameters as a Parcelable, so they can pass between Android
 * components. writeToParcel and CREATOR must handle the four fields in the same order.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.ve.domain.VideoRangeList

/**
 * Editor module input params class.
 */
data class EditorArgs constructor(
    val videoRanges: VideoRangeList,
    val saveDrafts: Boolean = true,
    val pipApplied: Boolean,
    val enableRecordingWithoutMask: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(videoRanges, flags)
        // Booleans are written as ints 1 or 0 and read back as != 0. saveDrafts is written despite
        // its default, so a restored instance keeps the sender's value.
        parcel.writeInt(if (saveDrafts) 1 else 0)
        parcel.writeInt(if (pipApplied) 1 else 0)
        parcel.writeInt(if (enableRecordingWithoutMask) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditorArgs> = object : Parcelable.Creator<EditorArgs> {
            override fun createFromParcel(parcel: Parcel): EditorArgs {
                // Reads in write order: ranges, saveDrafts, pipApplied,
                // enableRecordingWithoutMask. The !! throws if the ranges read back as null.
                return EditorArgs(
                    parcel.readParcelable(EditorArgs::class.java.classLoader)!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<EditorArgs?> {
                return arrayOfNulls(size)
            }
        }
    }
}
