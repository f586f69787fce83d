/*
 * Builds an option item that holds a min and max value range, defaulting to -1 and 1. Both values
 * are kept as mutable fields and are written to and read from a Parcel after the superclass data.
 * The item is selectable and always uses the standard option layout.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

open class AdjustOption : OptionItem {
    var min: Float
    var max: Float

    @JvmOverloads
    constructor(id: Int, nameRes: Int, imageSource: ImageSource?, min: Float = DEFAULT_MIN, max: Float = DEFAULT_MAX) : super(id, nameRes, imageSource) {
        this.min = min
        this.max = max
    }

    @JvmOverloads
    constructor(id: Int, name: String?, imageSource: ImageSource?, min: Float = DEFAULT_MIN, max: Float = DEFAULT_MAX) : super(id, name, imageSource) {
        this.min = min
        this.max = max
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Floats are read in the order writeToParcel writes them: min, then max, after the
        // superclass data. Changing one side requires changing the other.
        min = parcel.readFloat()
        max = parcel.readFloat()
    }

    override fun getLayout(): Int {
        // Returns a fixed layout whichever constructor was used.
        return R.layout.brivatix_list_item_option
    }

    override fun isSelectable(): Boolean = true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeFloat(min)
        dest.writeFloat(max)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val DEFAULT_MIN = -1f

        const val DEFAULT_MAX = 1f

        @JvmField
        val CREATOR: Parcelable.Creator<AdjustOption> = object : Parcelable.Creator<AdjustOption> {
            override fun createFromParcel(source: Parcel): AdjustOption {
                return AdjustOption(source)
            }

            override fun newArray(size: Int): Array<AdjustOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
