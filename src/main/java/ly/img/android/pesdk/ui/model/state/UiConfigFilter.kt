/*
 * A settings model holding the filter list that is offered, kept in a DataSourceIdItemList
 * delegated through ValueImp. setFilterList hands its varargs to the held list's set method as one
 * List, so the same list object stays in the read-only property. hasNonDefaults always returns
 * false, and CREATOR rebuilds the model through the parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/** The filters the filter list (of the camera and the filter tool) offers, by the ids of their FilterAssets. */
open class UiConfigFilter(parcel: Parcel? = null) : BrivatixSettings(parcel) {

    val filterList: DataSourceIdItemList<AbstractIdItem> by ValueImp(
        DataSourceIdItemList<AbstractIdItem>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    fun setFilterList(vararg items: AbstractIdItem) = filterList.set(listOf(*items))

    override fun hasNonDefaults() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFilter> {
            override fun createFromParcel(source: Parcel) = UiConfigFilter(source)
            // arrayOfNulls gives an array of the requested size filled with nulls, as newArray
            // requires.
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFilter>(size)
        }
    }
}
