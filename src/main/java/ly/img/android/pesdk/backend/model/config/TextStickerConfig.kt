package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/** How a text layer looks: the colour of the text and of the box behind it. */
class TextStickerConfig(var color: Int, var backgroundColor: Int) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
        dest.writeInt(backgroundColor)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextStickerConfig> {
            override fun createFromParcel(source: Parcel) = TextStickerConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<TextStickerConfig>(size)
        }
    }
}
