/*
 * Describes a frame that can be put around an image, in one of three forms: a static bitmap frame
 * with an optional mask, a custom patch frame given by a CustomPatchFrameAsset, or the empty
 * NONE_FRAME with neither. The constructor chosen fixes the form. isNonFrame and
 * isAspectFittingFrame read the form back, and aspect uses them to choose between no fixed ratio,
 * the crop preset's ratio and the frame bitmap's own ratio. The frame and image limits are worked
 * out lazily from the bitmap size and then cached. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes

import java.math.BigDecimal
import java.math.MathContext

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.utils.Is

open class FrameAsset : AbstractAsset {

    val frameSource: ImageSource?
    val frameMaskSource: ImageSource?
    val groupId: Int
    /**
     * Static frames always store 1 here. The custom patch constructors store whatever scale is
     * passed, and the two-argument constructor passes -1.
     */
    val fixedRelativeScale: Float
    var frameConfig: CustomPatchFrameAsset? = null
        private set

    private val aspectConfig: CropAspectAsset?
    private val hasMaskResource: Boolean
    /**
     * Both limit rects start null. They are filled on the first read of frameLimit or imageLimit,
     * or restored from a Parcel.
     */
    private var frameLimits: Rect? = null
    private var imageLimits: Rect? = null
    private val scaleIsFixed: Boolean

    open val frameLimit: Rect
        get() {
            if (frameLimits == null) {
                // Without a frame bitmap the size falls back to ImageSize.ZERO, which gives a 0x0
                // rect. For example, a 300x200 bitmap yields Rect(0, 0, 300, 200).
                val size = frameSource?.size ?: ImageSize.ZERO
                frameLimits = RectRecycler.obtain(0, 0, size.width, size.height)
            }
            return frameLimits!!
        }

    open val imageLimit: Rect?
        get() {
            if (this.imageLimits == null) {
                // The image limit is the same Rect object as the frame limit, not a copy, so a
                // change to one shows in the other.
                this.imageLimits = frameLimit
            }
            return this.imageLimits
        }

    open val frameAspect: BigDecimal
        get() {
            val limit = imageLimit!!
            // Needs a non-zero height. The result is rounded to seven significant digits, so
            // 300x200 gives 1.5 and 100x300 gives 0.3333333.
            return BigDecimal(limit.width()).divide(BigDecimal(limit.height()), MathContext.DECIMAL32)
        }

    open val aspect: BigDecimal?
        get() {
            // Stays null for custom patch frames and NONE_FRAME, meaning the frame fits any crop
            // ratio. A static frame uses its preset's ratio, or its own bitmap ratio when the
            // preset is missing or is free crop.
            var aspect: BigDecimal? = null
            if (!isAspectFittingFrame) {
                val aspectConfig = aspectConfig
                if (aspectConfig == null || aspectConfig.isFreeCrop) {
                    aspect = frameAspect
                } else {
                    aspect = aspectConfig.aspect
                }
            }
            return aspect
        }

    open val isAspectFittingFrame: Boolean
        get() = frameConfig != null || isNonFrame

    /**
     * Custom patch frame with no fixed scale: it fills in a scale of -1, scaleIsFixed false and
     * groupId Integer.MIN_VALUE.
     */
    constructor(id: String, asset: CustomPatchFrameAsset?) : this(id, asset, -1f, false, Integer.MIN_VALUE)

    @JvmOverloads
    constructor(id: String, frameConfig: CustomPatchFrameAsset?, fixedRelativeScale: Float, scaleIsFixed: Boolean = false) : this(id, frameConfig, fixedRelativeScale, scaleIsFixed, Integer.MIN_VALUE)

    constructor(id: String, @DrawableRes frameId: Int, aspectConfig: CropAspectAsset?, groupId: Int) : this(id, ImageSource.create(frameId), aspectConfig, groupId)

    constructor(id: String, frameSource: ImageSource, aspectConfig: CropAspectAsset?, groupId: Int) : super(id) {
        this.frameSource = frameSource
        this.frameMaskSource = null
        this.imageLimits = null
        // The check is by identity, so only the shared FREE_CROP instance is rejected here.
        if (aspectConfig === CropAspectAsset.FREE_CROP) {
            throw IllegalArgumentException("FREE_CROP is not compatible with static frames.")
        }

        this.aspectConfig = aspectConfig
        this.fixedRelativeScale = 1f
        this.scaleIsFixed = true
        this.hasMaskResource = false
        this.groupId = groupId


        frameSource.logErrorIfScaledResource()
    }


    constructor(id: String, @DrawableRes frameId: Int, @DrawableRes mask: Int, aspectConfig: CropAspectAsset?, groupId: Int) : this(id, ImageSource.create(frameId), ImageSource.create(mask), aspectConfig, groupId)


    /**
     * Same as the constructor above, but it also stores a mask source and sets hasMaskResource,
     * which hasMask reports.
     */
    constructor(id: String, frameSource: ImageSource, frameMaskSource: ImageSource, aspectConfig: CropAspectAsset?, groupId: Int) : super(id) {
        this.frameSource = frameSource
        this.frameMaskSource = frameMaskSource
        this.imageLimits = null
        if (aspectConfig === CropAspectAsset.FREE_CROP) {
            throw IllegalArgumentException("FREE_CROP is not compatible with static frames.")
        }

        this.aspectConfig = aspectConfig
        this.fixedRelativeScale = 1f
        this.scaleIsFixed = true
        this.hasMaskResource = true
        this.groupId = groupId


        frameSource.logErrorIfScaledResource()
    }

    private constructor(id: String, frameConfig: CustomPatchFrameAsset?, fixedRelativeScale: Float, groupId: Int) : this(id, frameConfig, fixedRelativeScale, false, groupId)

    /**
     * Every custom patch constructor ends here. It leaves frameSource and aspectConfig null, so
     * isFreeCrop is true and isNonFrame depends only on frameConfig.
     */
    private constructor(id: String, frameConfig: CustomPatchFrameAsset?, fixedRelativeScale: Float, scaleIsFixed: Boolean, groupId: Int) : super(id) {
        frameSource = null
        this.frameMaskSource = null
        this.imageLimits = null
        this.aspectConfig = null

        this.frameConfig = frameConfig
        this.scaleIsFixed = scaleIsFixed
        this.fixedRelativeScale = fixedRelativeScale
        this.hasMaskResource = false
        this.groupId = groupId
    }

    open val isNonFrame: Boolean
        get() = this.frameSource == null && this.frameConfig == null

    open val isFreeCrop: Boolean
        get() = aspectConfig == null || aspectConfig!!.isFreeCrop

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the fields in exactly the order writeToParcel writes them. The two limit rects may
        // come back null if they were never computed before writing.
        hasMaskResource = parcel.readByte() != 0.toByte()
        frameSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        frameMaskSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        aspectConfig = parcel.readParcelable(CropAspectAsset::class.java.classLoader)
        imageLimits = parcel.readParcelable(Rect::class.java.classLoader)
        groupId = parcel.readInt()
        frameConfig = parcel.readParcelable(CustomPatchFrameAsset::class.java.classLoader)
        fixedRelativeScale = parcel.readFloat()
        scaleIsFixed = parcel.readInt() != 0
        frameLimits = parcel.readParcelable(Rect::class.java.classLoader)
    }

    open fun hasEqualAspect(asset: CropAspectAsset?): Boolean {
        // Identical configs, including both null, match at once. Otherwise a null preset never
        // matches.
        if (aspectConfig === asset) return true
        if (asset == null) return false
        // When aspect is null the preset is compared with itself, so fitting frames match every
        // preset. Otherwise, for example, a preset of 1.5 against a frame of 1.5004 differs by
        // 0.0004, which is within the default threshold of 0.001, so it matches.
        return Is.value(asset.aspect.subtract(aspect ?: asset.aspect).abs()).lessOrEqual(BigDecimal(FRAME_THRESHOLD))
    }

    open fun hasMask(): Boolean {
        return this.hasMaskResource
    }

    open fun hasFixedRelativeScale(): Boolean {
        return this.scaleIsFixed
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FrameAsset

        // Only groupId feeds hashCode, so equal assets always share a hash. aspectConfig and
        // hasMaskResource are not compared.
        if (groupId != other.groupId) return false

        // Fails unless both sources are null, or both are non-null and equal. The mask check below
        // follows the same rule.
        if ((frameSource == null || frameSource != other.frameSource) && (frameSource != null || other.frameSource != null)) {
            return false
        }
        if ((frameMaskSource == null || frameMaskSource != other.frameMaskSource) && (frameMaskSource != null || other.frameMaskSource != null)) {
            return false
        }
        if (fixedRelativeScale != other.fixedRelativeScale) return false
        // True only when both frameConfigs are equal, including when both are null.
        return frameConfig == other.frameConfig
    }

    override fun hashCode(): Int {
        return groupId
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte(if (hasMaskResource) 1.toByte() else 0.toByte())
        dest.writeParcelable(frameSource, flags)
        dest.writeParcelable(frameMaskSource, flags)
        dest.writeParcelable(aspectConfig, flags)
        dest.writeParcelable(imageLimits, flags)
        dest.writeInt(groupId)
        dest.writeParcelable(frameConfig, flags)
        dest.writeFloat(fixedRelativeScale)
        dest.writeInt(if (scaleIsFixed) 1 else 0)
        dest.writeParcelable(frameLimits, flags)
    }

    override val configType: Class<out AbstractAsset>
        get() = FrameAsset::class.java

    companion object {

        @JvmField
        val NONE_FRAME_ID = "brivatix_frame_none"
        @JvmField
        val NONE_FRAME = FrameAsset(NONE_FRAME_ID, null, 1F)

        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameAsset> {
            override fun createFromParcel(parcel: Parcel): FrameAsset {
                return FrameAsset(parcel)
            }

            override fun newArray(size: Int): Array<FrameAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The Threshold for determine if the frame aspect the same to a crop preset aspect
         * ratio.
         */
        @JvmField
        var FRAME_THRESHOLD = 1e-3
    }
}
