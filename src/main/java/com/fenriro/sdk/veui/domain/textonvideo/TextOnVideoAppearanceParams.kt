package com.fenriro.sdk.veui.domain.textonvideo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes

/**
 * Caption and link parameters.
 *
 * @property text Caption of user's text content.
 * @property link Web preview link, null if it is not needed.
 * @property alignmentType Caption text alignment type.
 * @property foregroundColorRes Brush color itself.
 * @property backgroundColorRes Brush background color.
 * @property typefaceIndex Index of typeface in [TextOnVideoTypefaceProvider].
 * @property isTextFillBackground Whether to use solid background for captions.
 * @property textFontName Name of the font used for caption.
 */
data class TextOnVideoAppearanceParams(
    val text: String,
    val link: String?,
    val alignmentType: Int,
    @ColorRes val foregroundColorRes: Int,
    @ColorRes val backgroundColorRes: Int,
    val typefaceIndex: Int,
    val isTextFillBackground: Boolean,
    val textFontName: String,
    val isCaptionEffect: Boolean,
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * The write order must match the read order in createFromParcel field for field. A field added
     * in one place only shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeString(link)
        out.writeInt(alignmentType)
        out.writeInt(foregroundColorRes)
        out.writeInt(backgroundColorRes)
        out.writeInt(typefaceIndex)
        // Booleans travel as ints, 1 or 0, and are read back as "!= 0".
        out.writeInt(if (isTextFillBackground) 1 else 0)
        out.writeString(textFontName)
        out.writeInt(if (isCaptionEffect) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<TextOnVideoAppearanceParams> {
        /**
         * text and textFontName are read with !!, so a parcel holding null at either position
         * throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) = TextOnVideoAppearanceParams(
            text = parcel.readString()!!,
            link = parcel.readString(),
            alignmentType = parcel.readInt(),
            foregroundColorRes = parcel.readInt(),
            backgroundColorRes = parcel.readInt(),
            typefaceIndex = parcel.readInt(),
            isTextFillBackground = parcel.readInt() != 0,
            textFontName = parcel.readString()!!,
            isCaptionEffect = parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<TextOnVideoAppearanceParams?> = arrayOfNulls(size)
    }
}
