/*
 * Entries of the text design tool. TextDesignItem names a layout by its string id, while the
 * option classes use int ids. TextDesignColorOptionItem shows a changeable colour in its image
 * view, TextDesignQuickOption acts without being selected, and TextDesignInvertOption is a toggle
 * that starts off. Only the colour option adds a parcel field, written after OptionItem's.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

/** A text design layout of the layout list, named by the id of its TextDesign. */
open class TextDesignItem : AbstractIdItem {
    constructor(id: String, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignItem> {
            override fun createFromParcel(source: Parcel) = TextDesignItem(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignItem>(size)
        }
    }
}

/** An option of the text design tool. */
open class TextDesignOption : OptionItem {
    constructor(id: Int, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignOption> {
            override fun createFromParcel(source: Parcel) = TextDesignOption(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignOption>(size)
        }
    }
}

/** The option that opens the colour of the text design; its view shows the colour. */
open class TextDesignColorOptionItem : OptionItem {
    /**
     * Changing this shows nothing on screen until the entry is bound again, since only onBind
     * reads it.
     */
    var color: Int

    /**
     * The name resource is fixed, so a caller chooses only the id and the colour.
     */
    constructor(id: Int, color: Int) : super(id, R.string.pesdk_editor_title_name, null) {
        this.color = color
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read after the OptionItem fields, matching the order in writeToParcel.
        color = parcel.readInt()
    }

    override fun onBind(item: View) {
        // If the bound layout has no image view, nothing is painted.
        item.findViewById<View>(R.id.image)?.setBackgroundColor(color)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(color)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignColorOptionItem> {
            override fun createFromParcel(source: Parcel) = TextDesignColorOptionItem(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignColorOptionItem>(size)
        }
    }
}

/** A quick option of the text design tool (add, delete). */
open class TextDesignQuickOption : OptionItem {
    /**
     * Every quick option gets the same name resource and tool icon, so only the id tells them
     * apart.
     */
    constructor(id: Int) : super(id, R.string.pesdk_editor_title_name, ImageSource.create(R.drawable.brivatix_icon_option_tool))

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Returns false just as QuickOptionItem does, although this class derives from OptionItem
     * directly.
     */
    override fun isSelectable() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignQuickOption> {
            override fun createFromParcel(source: Parcel) = TextDesignQuickOption(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignQuickOption>(size)
        }
    }
}

/** The option that inverts the text design. */
open class TextDesignInvertOption : ToggleOption {
    /**
     * Goes through ToggleOption's three-argument constructor, so it starts disabled with the
     * default option layout.
     */
    constructor(id: Int) : super(id, R.string.pesdk_editor_title_name, ImageSource.create(R.drawable.brivatix_icon_option_text_design_layout))

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignInvertOption> {
            override fun createFromParcel(source: Parcel) = TextDesignInvertOption(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignInvertOption>(size)
        }
    }
}
