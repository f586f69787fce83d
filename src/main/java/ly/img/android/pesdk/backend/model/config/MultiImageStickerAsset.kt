/*
 * Groups several sticker assets into one and exposes them as variants: variantCount is the list
 * size and getVariantAsset returns the stored entry. The parent's stickerSource is taken from the
 * first entry, and equals and hashCode compare only that source. Parcelling writes the parent
 * fields first and then the list.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class MultiImageStickerAsset : ImageStickerAsset, AbstractAsset.MultiAsset {

    private val stickerAssets: List<ImageStickerAsset>

    override val variantCount: Int
        get() = stickerAssets.size

    @JvmOverloads
    constructor(id: String, stickerAssets: List<ImageStickerAsset>, optionMode: OPTION_MODE? = OPTION_MODE.NO_OPTIONS)
            : super(id, stickerAssets.first().stickerSource, optionMode) {
        this.stickerAssets = ArrayList(stickerAssets.size)
        for (i in stickerAssets.indices) {
            this.stickerAssets.add(stickerAssets[i])
        }

    }

    constructor(parcel: Parcel) : super(parcel) {
        stickerAssets = parcel.readArrayList(ImageStickerAsset::class.java.classLoader) as ArrayList<ImageStickerAsset>
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact MultiImageStickerAsset class, so it never equals a plain
        // ImageStickerAsset with the same source.
        if (MultiImageStickerAsset::class.java != other?.javaClass) return false

        other as ImageStickerAsset

        return stickerSource == other.stickerSource
    }

    override fun hashCode(): Int {
        return stickerSource.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(stickerAssets)
    }

    override fun getVariantAsset(index: Int): ImageStickerAsset {
        // Returns the stored asset itself rather than a new one. An index outside the list throws.
        return stickerAssets[index]
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiImageStickerAsset> {
            override fun createFromParcel(parcel: Parcel): MultiImageStickerAsset {
                return MultiImageStickerAsset(parcel)
            }

            override fun newArray(size: Int): Array<MultiImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun createWithMetadata(stickerAsset: MultiImageStickerAsset, metadata: Map<String, String>): MultiImageStickerAsset {
            return MultiImageStickerAsset(stickerAsset.id, stickerAsset.stickerAssets.map { imageStickerAsset -> ImageStickerAsset.createWithMetadata(imageStickerAsset, metadata) }, stickerAsset.optionMode)
        }
    }
}
