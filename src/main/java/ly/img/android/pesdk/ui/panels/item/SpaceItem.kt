/*
 * Filler entries that cannot be selected. SpaceItem uses a fixed space layout, and SpaceFillItem
 * swaps in a layout meant to take the free width. The companion helper flattens groups of options
 * into one list, inserting a SpaceFillItem before every group except the first.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.R

/** A gap between the options of a list. */
open class SpaceItem : OptionItem {
    /**
     * The cast selects the text-name constructor, so the gap has neither name nor thumbnail.
     */
    constructor(id: Int) : super(id, null as String?, null)

    constructor(parcel: Parcel) : super(parcel)

    override fun getLayout(): Int = R.layout.brivatix_list_item_space

    override fun isSelectable(): Boolean = false

    companion object {
        /** Puts the groups one after another into the list, a flexible space between two groups. */
        @JvmStatic
        fun fillListSpacedByGroups(allGroupElements: List<List<OptionItem>>, finalList: MutableList<in OptionItem>) {
            // With groups [[a, b], [c]] the list receives a, b, SpaceFillItem(1), c. The group
            // index becomes the space's id, and an empty group still gets its space before it.
            allGroupElements.forEachIndexed { index, group ->
                if (index > 0) finalList.add(SpaceFillItem(index))
                finalList.addAll(group)
            }
        }

        /**
         * Same as above with the parameters swapped; the separate JVM name avoids a clash, since
         * both erase to (List, List).
         */
        @JvmStatic
        @JvmName("fillListSpacedByGroupsInto")
        fun fillListSpacedByGroups(list: MutableList<in OptionItem>, groups: List<List<OptionItem>>) =
            fillListSpacedByGroups(allGroupElements = groups, finalList = list)

        @JvmField
        val CREATOR = object : Parcelable.Creator<SpaceItem> {
            override fun createFromParcel(source: Parcel) = SpaceItem(source)
            override fun newArray(size: Int) = arrayOfNulls<SpaceItem>(size)
        }
    }
}

/** A gap that takes the free width of the list. */
open class SpaceFillItem : SpaceItem {
    constructor(id: Int) : super(id)

    constructor(parcel: Parcel) : super(parcel)

    override fun getLayout(): Int = R.layout.brivatix_list_item_space_fill

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpaceFillItem> {
            override fun createFromParcel(source: Parcel) = SpaceFillItem(source)
            override fun newArray(size: Int) = arrayOfNulls<SpaceFillItem>(size)
        }
    }
}
