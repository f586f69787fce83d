/*
 * Extends DataSourceArrayList with a lookup by id and a Parcelable creator that rebuilds a list
 * through the parcel constructor.
 */
package ly.img.android.pesdk.ui.utils

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/** A list of id items that finds an item by its id. */
open class DataSourceIdItemList<T : AbstractIdItem> : DataSourceArrayList<T> {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Scans the list in order and returns the first item whose id equals the argument, or null
     * when none does; a null id matches an item whose id is null, and with duplicate ids the
     * earliest item wins.
     */
    fun findById(id: String?): T? = firstOrNull { it.id == id }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where the Parcelable machinery looks for it;
         * it always builds lists typed as AbstractIdItem.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DataSourceIdItemList<AbstractIdItem>> {
            override fun createFromParcel(source: Parcel) = DataSourceIdItemList<AbstractIdItem>(source)
            override fun newArray(size: Int) = arrayOfNulls<DataSourceIdItemList<AbstractIdItem>>(size)
        }
    }
}
