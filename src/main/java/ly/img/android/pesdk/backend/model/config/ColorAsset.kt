/*
 * Holds one ARGB int as a parcelable list entry. Equality and hash use that int alone, so two
 * entries with the same colour count as equal.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/** A colour (ARGB) of a colour list. */
class ColorAsset(val color: Int) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(color)

    override fun describeContents() = 0

    override fun equals(other: Any?) = other is ColorAsset && other.color == color

    /**
     * The colour int itself serves as the hash, which matches equals.
     */
    override fun hashCode() = color

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorAsset> {
            override fun createFromParcel(source: Parcel) = ColorAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorAsset>(size)
        }
    }
}
