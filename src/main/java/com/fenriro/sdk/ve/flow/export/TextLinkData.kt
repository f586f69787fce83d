/*
 * Holds a text, its link and a start and end time in milliseconds, and turns them into and out of
 * an Android Parcel so they can travel in Intents or Bundles.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Parcel
import android.os.Parcelable

data class TextLinkData(
    val text: String,
    val link: String,
    val startTimeMs: Long,
    val endTimeMs: Long,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the same order that createFromParcel reads them. Swapping any two
     * writes would put values into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.text)
        dest.writeString(this.link)
        dest.writeLong(this.startTimeMs)
        dest.writeLong(this.endTimeMs)
    }

    companion object {
        /**
         * Makes CREATOR a static field, which is where Android's Parcelable lookup expects to find
         * it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextLinkData> {
            override fun createFromParcel(parcel: Parcel): TextLinkData {
                return TextLinkData(
                    text = parcel.readString()!!,
                    link = parcel.readString()!!,
                    startTimeMs = parcel.readLong(),
                    endTimeMs = parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<TextLinkData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
