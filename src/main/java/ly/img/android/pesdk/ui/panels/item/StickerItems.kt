/*
 * Entries of the sticker picker. ImageStickerItem holds a sticker asset id with a preview, and
 * StickerCategoryItem groups such entries. PersonalStickerAddItem is a fixed-id entry that is
 * never selected, and CustomStickerCategoryItem carries a fragment class that supplies its
 * stickers. Each type writes its own fields after those of AbstractIdItem and reads them back in
 * the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment

/** A sticker of a category: the id of its ImageStickerAsset and its preview. */
open class ImageStickerItem : AbstractIdItem {
    constructor(id: String?, name: String?, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

    constructor(id: String?, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmStatic
        fun createFromAsset(asset: ImageStickerAsset) = ImageStickerItem(asset.id, null as String?, asset.stickerSource)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerItem> {
            override fun createFromParcel(source: Parcel) = ImageStickerItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ImageStickerItem>(size)
        }
    }
}

/** A sticker that asks for its metadata in a dialog before it is placed. */
open class MetadataImageStickerItem(
    id: String?, name: String?, thumbnailSource: ImageSource?, val fragmentClass: Class<out DialogFragment>
) : ImageStickerItem(id, name, thumbnailSource)

/** The entry of the personal category that adds an image from the device as a sticker. */
open class PersonalStickerAddItem : AbstractIdItem {
    /**
     * Every instance gets this same fixed id, so by AbstractIdItem.equals all such entries are
     * equal to one another.
     */
    constructor(@StringRes nameRes: Int, thumbnailSource: ImageSource?) : super("brivatix_sticker_personal_add", nameRes, thumbnailSource)

    constructor(parcel: Parcel) : super(parcel)

    override fun isSelectable() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PersonalStickerAddItem> {
            override fun createFromParcel(source: Parcel) = PersonalStickerAddItem(source)
            override fun newArray(size: Int) = arrayOfNulls<PersonalStickerAddItem>(size)
        }
    }
}

/** A category of stickers with its stickers. */
open class StickerCategoryItem : AbstractIdItem {
    val stickerList: ArrayList<AbstractIdItem>

    constructor(id: String?, name: String?, thumbnailSource: ImageSource?, stickers: List<AbstractIdItem>) : super(id, name, thumbnailSource) {
        // Copies the given list, so later changes to the caller's list do not reach the category.
        stickerList = ArrayList(stickers)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads with ImageStickerItem.CREATOR, so every entry comes back as a plain
        // ImageStickerItem whatever subclass was written; the result is then copied into a new
        // ArrayList.
        stickerList = ArrayList(parcel.createTypedArrayList(ImageStickerItem.CREATOR)!!)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Only ImageStickerItem instances are written, leaving any other AbstractIdItem in the
        // list out, which matches the element type the parcel constructor reads.
        dest.writeTypedList(stickerList.filterIsInstance<ImageStickerItem>())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerCategoryItem> {
            override fun createFromParcel(source: Parcel) = StickerCategoryItem(source)
            override fun newArray(size: Int) = arrayOfNulls<StickerCategoryItem>(size)
        }
    }
}

/** A sticker category whose stickers a fragment of its own offers. */
abstract class CustomStickerCategoryItem : AbstractIdItem {
    /**
     * Stored as a Class object, which is serializable, so the parcel carries it with
     * writeSerializable.
     */
    val fragmentClass: Class<out CustomStickersFragment>

    constructor(id: String, fragmentClass: Class<out CustomStickersFragment>, @StringRes nameRes: Int, thumbnailSource: ImageSource?) :
        super(id, nameRes, thumbnailSource) {
        this.fragmentClass = fragmentClass
    }

    constructor(id: String, fragmentClass: Class<out CustomStickersFragment>, name: String, thumbnailSource: ImageSource?) :
        super(id, name, thumbnailSource) {
        this.fragmentClass = fragmentClass
    }

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : super(parcel) {
        // The unchecked cast holds when the value was written by writeToParcel below.
        fragmentClass = parcel.readSerializable() as Class<out CustomStickersFragment>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(fragmentClass)
    }
}
