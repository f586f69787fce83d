/*
 * Holds a quiz option's id, text and selected flag, and flattens it into an Android Parcel and
 * rebuilds it through the nested Creator.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcel
import android.os.Parcelable

data class QuizData(
    val id: Long,
    val text: String,
    val isSelected: Boolean
) : Parcelable {
    /**
     * The write order must match the read order in createFromParcel: id, text, then the flag as 1
     * or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(text)
        out.writeInt(if (isSelected) 1 else 0)

    }

    override fun describeContents(): Int {
        return 0

    }

    class Creator : Parcelable.Creator<QuizData> {
        override fun createFromParcel(parcel: Parcel): QuizData {
            return QuizData(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<QuizData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuizData> = Creator()
    }

}
