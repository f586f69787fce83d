/*
 * Parcelable list of VideoRecordRange items, written as a count followed by each item's own parcel
 * data.
 */
package com.fenriro.sdk.ve.domain

import android.os.Parcel
import android.os.Parcelable

/**
 * Wrapper for transfering list of [VideoRecordRange].
 */
data class VideoRangeList(val data: List<VideoRecordRange>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count must come first, because createFromParcel reads it to know how many items to
        // rebuild.
        parcel.writeInt(data.size)
        data.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoRangeList> {
        override fun createFromParcel(parcel: Parcel): VideoRangeList {
            val size = parcel.readInt()
            val rangeList = ArrayList<VideoRecordRange>(size)
            repeat(size) {
                // Each item is rebuilt with VideoRecordRange's creator in write order, so it must
                // consume exactly what its writeToParcel wrote.
                rangeList += VideoRecordRange.CREATOR.createFromParcel(parcel)
            }
            return VideoRangeList(rangeList)
        }

        override fun newArray(size: Int): Array<VideoRangeList?> {
            return arrayOfNulls(size)
        }
    }
}
