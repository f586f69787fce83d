/*
 * A settings model with two lists for the sticker tool: the sticker categories, held in a
 * DataSourceArrayList delegated through ValueImp, and the tint colours. addToPersonalStickerList
 * finds the category whose id is PERSONAL_CATEGORY_ID, or else creates it with an add entry and
 * puts it first; it then inserts the sticker. hasNonDefaults always reports false, and CREATOR
 * rebuilds the model from a parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/** The sticker categories the sticker tool offers and the colours a sticker can be tinted with. */
open class UiConfigSticker(parcel: Parcel? = null) : BrivatixSettings(parcel) {

    val stickerLists: DataSourceArrayList<AbstractIdItem> by ValueImp(
        DataSourceArrayList<AbstractIdItem>(), DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    val stickerColorList: ArrayList<ColorItem> by ValueImp(
        ArrayList<ColorItem>(), ArrayList::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    fun setStickerLists(vararg lists: AbstractIdItem) = stickerLists.set(listOf(*lists))

    /** Adds the sticker to the personal category, which is made (with its add entry) if missing. */
    fun addToPersonalStickerList(item: ImageStickerItem) {
        // as? yields null for an entry that has the personal id but is not a StickerCategoryItem.
        // Such an entry counts as missing, so a new category is created in front of it.
        val personal = stickerLists.firstOrNull { it.id == PERSONAL_CATEGORY_ID } as? StickerCategoryItem
            ?: StickerCategoryItem(PERSONAL_CATEGORY_ID, null, ImageSource.create(R.drawable.brivatix_icon_option_tool),
                listOf(PersonalStickerAddItem(R.string.pesdk_editor_title_name, null))).also { stickerLists.add(0, it) }
        // Index 1 puts the sticker right after the first entry, which in a newly made category is
        // the add entry. A new category becomes [add, sticker], and a second sticker goes between
        // those two: [add, sticker2, sticker]. The category's list must already hold at least one
        // entry.
        personal.stickerList.add(1, item)
    }

    override fun hasNonDefaults() = false

    companion object {
        const val PERSONAL_CATEGORY_ID = "brivatix_sticker_category_personal"

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel) = UiConfigSticker(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigSticker>(size)
        }
    }
}
