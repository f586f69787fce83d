/*
 * Describes a crop aspect by width, height and three flags, and parcels them after the base fields
 * in a fixed order that the parcel constructor mirrors. A width or height of zero or less marks a
 * free crop, and the aspect property returns zero for it instead of dividing. The export-mask flag
 * stays private and is read through shouldExportCropMask.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.MathContext

/**
 * A crop aspect: free, a ratio (width:height), or a fixed output size in pixels. A masked crop
 * (e.g. a circle) masks the area outside its shape.
 */
open class CropAspectAsset : AbstractAsset {

    val cropWidth: Int
    val cropHeight: Int
    val isHasFixedSize: Boolean
    val isMaskedCrop: Boolean
    private val exportCropMask: Boolean

    /**
     * JvmOverloads also gives Java callers constructors with four and five arguments, with the
     * missing flags set to false.
     */
    @JvmOverloads
    constructor(id: String, width: Int, height: Int, fixedSize: Boolean, maskedCrop: Boolean = false, exportCropMask: Boolean = false) : super(id) {
        this.cropWidth = width
        this.cropHeight = height
        this.isHasFixedSize = fixedSize
        this.isMaskedCrop = maskedCrop
        this.exportCropMask = exportCropMask
    }

    /**
     * Reads two ints and then three bytes, the order writeToParcel uses. Any nonzero byte reads as
     * true.
     */
    constructor(parcel: Parcel) : super(parcel) {
        cropWidth = parcel.readInt()
        cropHeight = parcel.readInt()
        isHasFixedSize = parcel.readByte() != 0.toByte()
        isMaskedCrop = parcel.readByte() != 0.toByte()
        exportCropMask = parcel.readByte() != 0.toByte()
    }

    /**
     * Either side at zero or below is enough, so 4 by 0 counts as free. This guard also keeps
     * aspect from dividing by a zero height. For 16 by 9, aspect gives 1.777778, rounded to the
     * seven significant digits of DECIMAL32.
     */
    val isFreeCrop: Boolean
        get() = cropWidth <= 0 || cropHeight <= 0

    /** width / height; 0 for a free crop. */
    val aspect: BigDecimal
        get() = if (isFreeCrop) BigDecimal.ZERO else BigDecimal(cropWidth).divide(BigDecimal(cropHeight), MathContext.DECIMAL32)

    fun shouldExportCropMask(): Boolean = exportCropMask

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(cropWidth)
        dest.writeInt(cropHeight)
        dest.writeByte(if (isHasFixedSize) 1 else 0)
        dest.writeByte(if (isMaskedCrop) 1 else 0)
        dest.writeByte(if (exportCropMask) 1 else 0)
    }

    override val configType: Class<out AbstractAsset>
        get() = CropAspectAsset::class.java

    companion object {
        /**
         * Shared free-crop entry. Its size of -1 by -1 makes isFreeCrop true and aspect zero, and
         * it is neither fixed-size nor masked.
         */
        @JvmField
        val FREE_CROP = CropAspectAsset("brivatix_crop_free", -1, -1, false)

        @JvmField
        val CREATOR = object : Parcelable.Creator<CropAspectAsset> {
            override fun createFromParcel(parcel: Parcel) = CropAspectAsset(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CropAspectAsset>(size)
        }
    }
}
