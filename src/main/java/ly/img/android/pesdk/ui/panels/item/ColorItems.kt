/*
 * ColorItem keeps a ColorAsset, paints its image view with the asset's colour when bound, and
 * writes the asset to the parcel after the fields of AbstractItem. The two subclasses add only
 * their own class. That still matters, because equality needs the same runtime class and each
 * CREATOR restores its own type.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.ui.R

/** A colour of a colour list; its view shows the colour. */
open class ColorItem : AbstractItem {
    val data: ColorAsset

    constructor(@StringRes nameRes: Int, data: ColorAsset) : super(nameRes, null) {
        this.data = data
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The asset is never null when written, so the !! fails only on a parcel that
        // writeToParcel did not produce.
        data = parcel.readParcelable(ColorAsset::class.java.classLoader)!!
    }

    override fun onBind(item: View) {
        // The safe call skips layouts that have no image view instead of failing.
        item.findViewById<View>(R.id.image)?.setBackgroundColor(data.color)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(data, flags)
    }

    /**
     * Equality uses only the class and ColorAsset.equals, ignoring the name resource, and hashCode
     * follows the same asset.
     */
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as ColorItem).data == data

    override fun hashCode() = data.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorItem> {
            override fun createFromParcel(source: Parcel) = ColorItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorItem>(size)
        }
    }
}

/** The entry of a colour list that picks the colour from the image. */
open class ColorPipetteItem : ColorItem {
    constructor(@StringRes nameRes: Int, data: ColorAsset) : super(nameRes, data)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorPipetteItem> {
            override fun createFromParcel(source: Parcel) = ColorPipetteItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorPipetteItem>(size)
        }
    }
}

/** A colour of the text design colour list. */
open class TextDesignColorItem : ColorItem {
    constructor(@StringRes nameRes: Int, data: ColorAsset) : super(nameRes, data)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignColorItem> {
            override fun createFromParcel(source: Parcel) = TextDesignColorItem(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignColorItem>(size)
        }
    }
}
