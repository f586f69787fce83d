/*
 * Describes a sticker as an image source plus an option mode, which says which editing options
 * apply to it. Assets are built from a resource id, a given ImageSource, a base64 string or a Uri.
 * The temporary factories flag their results as temporary. Variants are further assets built from
 * the same source by index, and equals and hashCode rest on the source alone.
 */
package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.ImageSource

open class ImageStickerAsset : AbstractAsset {

    val stickerSource: ImageSource
    val optionMode: OPTION_MODE?

    constructor(id: String?, @RawRes @DrawableRes stickerResId: Int, optionMode: OPTION_MODE?) : super(id!!) {
        stickerSource = ImageSource.create(stickerResId)
        this.optionMode = optionMode
    }

    constructor(id: String?, @RawRes @DrawableRes stickerResId: Int) : this(id, stickerResId, OPTION_MODE.NO_OPTIONS)

    @JvmOverloads
    constructor(id: String?, stickerSource: ImageSource, optionMode: OPTION_MODE? = OPTION_MODE.NO_OPTIONS) : super(id!!) {
        this.stickerSource = stickerSource
        this.optionMode = optionMode
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageStickerAsset

        // The id and optionMode are ignored, so two assets with the same source are equal.
        return stickerSource == other.stickerSource
    }

    override fun hashCode(): Int {
        return stickerSource.hashCode()
    }

    constructor(parcel: Parcel) : super(parcel) {
        stickerSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        val optionModeOrdinal = parcel.readInt()
        // -1 marks a null mode. Any other value is an enum ordinal, so reordering OPTION_MODE
        // changes how parcels already written are read.
        optionMode = if (optionModeOrdinal == -1) null else OPTION_MODE.values()[optionModeOrdinal]
    }

    open fun getVariantAsset(index: Int): ImageStickerAsset {
        // Keeps this asset's id and mode. Only the source changes, to the variant at the given
        // index.
        return ImageStickerAsset(id, stickerSource.getVariant(index), optionMode)
    }

    open val variantCount: Int
        get() = stickerSource.variantCount

    open fun hasVariants(): Boolean {
        // A single image counts as one variant, so only two or more count as having variants.
        return variantCount > 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(stickerSource, flags)
        dest.writeInt(optionMode?.ordinal ?: -1)
    }


    override val configType: Class<out AbstractAsset>
        get() = ImageStickerAsset::class.java


    enum class OPTION_MODE {
        NO_OPTIONS,
        SOLID_STICKER,
        COLORIZED_STICKER,
        ADJUSTMENT_OPTIONS;

        companion object {

            /**
             * These are aliases to existing constants, not new modes. Because they are var,
             * reassigning one does not change the enum entries.
             */
            @JvmField
            var INK_STICKER = COLORIZED_STICKER

            @JvmField
            var TINT_STICKER = SOLID_STICKER
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(parcel: Parcel): ImageStickerAsset {
                return ImageStickerAsset(parcel)
            }

            override fun newArray(size: Int): Array<ImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This is read each time a temporary sticker is created, so a change affects only stickers
         * made afterwards.
         */
        @JvmField
        var PERSONAL_STICKER_OPTION_MODE = OPTION_MODE.NO_OPTIONS

        @JvmStatic
        fun createTemporaryStickerAsset(id: String?, base64: String?): ImageStickerAsset {
            return ImageStickerAsset(id, ImageSource.createFromBase64String(base64), PERSONAL_STICKER_OPTION_MODE).apply { flagAsTemporary() }
        }

        @JvmStatic
        fun createWithMetadata(stickerAsset: ImageStickerAsset, metadata: Map<String, String>): ImageStickerAsset {
            return if (stickerAsset is MultiImageStickerAsset) {
                MultiImageStickerAsset.createWithMetadata(stickerAsset, metadata)
            } else ImageStickerAsset(stickerAsset.id, ImageSource.create(stickerAsset.stickerSource, metadata), stickerAsset.optionMode)
        }

        @JvmStatic
        fun createTemporaryStickerAsset(uri: Uri?): ImageStickerAsset {
            val imageSource = ImageSource.create(uri)
            // The rotation is fixed on the source before it is wrapped. The random UUID suffix
            // gives each upload its own id.
            imageSource.fixExifRotation()
            return ImageStickerAsset("brivatix_upload_" + UUID.randomUUID().toString(), imageSource, PERSONAL_STICKER_OPTION_MODE).apply { flagAsTemporary() }
        }

        @JvmStatic
        fun createTemporaryStickerAsset(imageSource: ImageSource): ImageStickerAsset {
            return ImageStickerAsset("brivatix_upload_" + UUID.randomUUID().toString(), imageSource, PERSONAL_STICKER_OPTION_MODE).apply { flagAsTemporary() }
        }
    }
}
