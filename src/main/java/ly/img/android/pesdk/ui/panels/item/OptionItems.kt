/*
 * Option and item types for the focus and frame tools. FocusOption turns a mode number into a name
 * resource and an icon through two parallel tables. FrameOption is a plain OptionItem, and
 * FrameItem is an id entry whose string id keys a frame asset. Each adds only constructors and a
 * CREATOR, so each parcels exactly like its base class.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

/** A focus mode of the focus tool, by its number (none, radial, mirrored, linear, gaussian). */
open class FocusOption : OptionItem {
    /**
     * The number indexes both tables, so it must be between 0 and 4. For example, id 2 gives
     * pesdk_focus_button_mirrored with the mirrored icon, while 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    constructor(id: Int) : super(id, NAMES[id], ImageSource.create(ICONS[id]))

    /**
     * Restores name and thumbnail from the parcel without consulting the tables.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        /** The name and icon of each mode, by its number. */
        private val NAMES = intArrayOf(R.string.pesdk_focus_button_none, R.string.pesdk_focus_button_radial,
            R.string.pesdk_focus_button_mirrored, R.string.pesdk_focus_button_linear, R.string.pesdk_focus_button_gaussian)
        private val ICONS = intArrayOf(R.drawable.brivatix_icon_focus_none, R.drawable.brivatix_icon_focus_radial,
            R.drawable.brivatix_icon_focus_mirrored, R.drawable.brivatix_icon_focus_linear, R.drawable.brivatix_icon_focus_gaussian)

        @JvmField
        val CREATOR = object : Parcelable.Creator<FocusOption> {
            override fun createFromParcel(source: Parcel) = FocusOption(source)
            override fun newArray(size: Int) = arrayOfNulls<FocusOption>(size)
        }
    }
}

/** An option of the frame tool. */
open class FrameOption : OptionItem {
    constructor(id: Int, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameOption> {
            override fun createFromParcel(source: Parcel) = FrameOption(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameOption>(size)
        }
    }
}

/** A frame of the frame list, named by the id of its FrameAsset. */
open class FrameItem : AbstractIdItem {
    /**
     * An entry built this way always has an id, so getData queries the map instead of returning
     * null early.
     */
    constructor(id: String, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

    constructor(id: String, name: String?, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameItem> {
            override fun createFromParcel(source: Parcel) = FrameItem(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameItem>(size)
        }
    }
}
