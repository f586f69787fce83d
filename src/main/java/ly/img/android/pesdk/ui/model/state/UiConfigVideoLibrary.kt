/*
 * A list of video clip categories kept as parcelable settings. The list is delegated to ValueImp
 * and starts as an empty DataSourceIdItemList, a vararg setter fills it, and the Parcelable
 * creator rebuilds an instance from a parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/** The categories of clips the video library offers; without any the library is not shown. */
open class UiConfigVideoLibrary(parcel: Parcel? = null) : BrivatixSettings(parcel) {

    val videoClipLists: DataSourceIdItemList<VideoClipCategoryItem> by ValueImp(
        DataSourceIdItemList<VideoClipCategoryItem>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Hands the given categories to the list's set as one List, in the order of the call; called
     * with no arguments, that List is empty.
     */
    fun setVideoClipLists(vararg lists: VideoClipCategoryItem) = videoClipLists.set(listOf(*lists))

    override fun hasNonDefaults() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(source: Parcel) = UiConfigVideoLibrary(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigVideoLibrary>(size)
        }
    }
}
