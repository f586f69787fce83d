/*
 * A Parcelable set of appearance values for an on-video interaction: a background plus three color
 * resource ids. writeToParcel and CREATOR must handle fields in the same order (background, hint
 * text, text, answer background). Changing either side alone corrupts the values read back.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes

data class InteractionOnVideoAppearanceParams(
    val bgType: Background,
    @ColorRes val hintTextColor: Int,
    @ColorRes val textColor: Int,
    @ColorRes val answerBgColor: Int
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(bgType, flags)
        out.writeInt(hintTextColor)
        out.writeInt(textColor)
        out.writeInt(answerBgColor)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InteractionOnVideoAppearanceParams> {
            override fun createFromParcel(parcel: Parcel): InteractionOnVideoAppearanceParams =
                InteractionOnVideoAppearanceParams(
                    parcel.readParcelable(InteractionOnVideoAppearanceParams::class.java.classLoader)!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                )

            override fun newArray(size: Int): Array<InteractionOnVideoAppearanceParams?> =
                arrayOfNulls(size)
        }
    }
}
