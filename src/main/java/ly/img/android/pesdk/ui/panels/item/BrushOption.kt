/*
 * A brush panel option built from a number and a string resource, with no thumbnail; it parcels
 * exactly as OptionItem does, and CREATOR rebuilds it as a BrushOption.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

/** An option of the brush tool. */
open class BrushOption : OptionItem {
    constructor(id: Int, @StringRes nameRes: Int) : super(id, nameRes, null)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BrushOption> {
            override fun createFromParcel(source: Parcel) = BrushOption(source)
            override fun newArray(size: Int) = arrayOfNulls<BrushOption>(size)
        }
    }
}
