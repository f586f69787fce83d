/*
 * Parcelable pair of ints, window and time, written and read in a fixed order.
 */
package com.fenriro.sdk.ve.domain

import android.os.Parcel
import android.os.Parcelable

data class TimeBundle(
    val window: Int,
    val time: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(window)
        parcel.writeInt(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeBundle> {
        override fun createFromParcel(parcel: Parcel): TimeBundle {
            // Arguments are evaluated left to right, so the first int read becomes window,
            // matching the order in writeToParcel.
            return TimeBundle(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<TimeBundle?> {
            return arrayOfNulls(size)
        }
    }
}
