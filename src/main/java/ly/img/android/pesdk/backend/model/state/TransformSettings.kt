package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * The crop, rotation and mirroring of the image. The crop is kept relative to the image (0..1 on
 * each axis), so it fits any source size; a fixed aspect without a crop takes the largest centered
 * area of that aspect.
 */
open class TransformSettings : AbsLayerSettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    /** Clockwise, in degrees. */
    var rotation: Float by ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, Event.ROTATION)

    var horizontalFlip: Boolean by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, Event.HORIZONTAL_FLIP)

    var aspectConfig: CropAspectAsset by ValueImp(CropAspectAsset.FREE_CROP, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, Event.ASPECT)

    /** left, top, right, bottom of the crop relative to the image; null is the whole image. */
    private var relativeCrop: FloatArray? by ValueImp<FloatArray?>(null, FloatArray::class.java, RevertStrategy.PRIMITIVE, false, Event.TRANSFORMATION)

    /** The colour outside a masked crop. */
    var cropMaskColor: Int = Color.BLACK

    /** Sets the crop from a rect in image pixels. */
    fun setCropRect(crop: MultiRect) {
        val size = getStateModel(LoadState::class.java).sourceSize
        if (size.width <= 0 || size.height <= 0) return
        relativeCrop = floatArrayOf(
            crop.left / size.width, crop.top / size.height, crop.right / size.width, crop.bottom / size.height
        )
    }

    /** The crop in image pixels, written into result. */
    fun getCropRect(result: MultiRect): MultiRect {
        val size = getStateModel(LoadState::class.java).sourceSize
        val crop = relativeCrop
        when {
            crop != null -> result.set(crop[0] * size.width, crop[1] * size.height, crop[2] * size.width, crop[3] * size.height)
            aspectConfig.isFreeCrop || size.width == 0 || size.height == 0 -> result.set(0f, 0f, size.width.toFloat(), size.height.toFloat())
            else -> {
                val centered = MultiRect.generateCenteredRect(
                    aspectConfig.cropWidth.toDouble(), aspectConfig.cropHeight.toDouble(), size.width.toDouble(), size.height.toDouble()
                )
                result.set(centered)
                centered.recycle()
            }
        }
        return result
    }

    fun obtainCropRect(): MultiRect = getCropRect(MultiRect.obtain())

    /** The rotation and mirroring of the image around the center of the crop. */
    fun obtainImageTransformation(): Transformation {
        val crop = obtainCropRect()
        val center = floatArrayOf(crop.centerX(), crop.centerY())
        crop.recycle()
        return Transformation.obtain().setTo(1f, rotation, horizontalFlip, center, center)
    }

    /** The crop mapped by the transformation, written into result. */
    fun getFitRect(result: MultiRect, transformation: Transformation): MultiRect {
        getCropRect(result)
        transformation.mapRect(result)
        return result
    }

    fun obtainFitRect(transformation: Transformation): MultiRect = getFitRect(MultiRect.obtain(), transformation)

    /** A new source starts without crop, rotation and mirroring. */
    @OnEvent("LoadSettings.SOURCE")
    fun onSourceChanged() {
        relativeCrop = null
        rotation = 0f
        horizontalFlip = false
    }

    override val layerToolId: String
        get() = "brivatix_tool_transform"

    override val isSingleton: Boolean
        get() = true

    override fun createLayer(): LayerI = TransformUILayer(settingsHandler, this)

    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.TRANSFORM)

    @BrivatixEvents
    object Event {
        private const val CLASS = "TransformSettings"
        const val ROTATION = "$CLASS.ROTATION"
        const val HORIZONTAL_FLIP = "$CLASS.HORIZONTAL_FLIP"
        const val ASPECT = "$CLASS.ASPECT"
        const val TRANSFORMATION = "$CLASS.TRANSFORMATION"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TransformSettings>(size)
        }
    }
}
