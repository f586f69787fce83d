/*
 * Two lists of colour items kept as parcelable settings: each is a read-only property delegated to
 * ValueImp that starts as an empty ArrayList, and the constructor passes its optional parcel on to
 * the base settings class.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.panels.item.ColorItem

/** The colours the text colour tools offer for the text and for the box behind it. */
open class UiConfigText(parcel: Parcel? = null) : BrivatixSettings(parcel) {

    val textColorList: ArrayList<ColorItem> by ValueImp(
        ArrayList<ColorItem>(), ArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    val textBackgroundColorList: ArrayList<ColorItem> by ValueImp(
        ArrayList<ColorItem>(), ArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    override fun hasNonDefaults() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigText> {
            // Android rebuilds the settings from a parcel through this constructor, and newArray
            // gives an array of nulls of the size asked for.
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}
