/*
 * Stores the focus blur as delegated values: a mode that starts at NO_FOCUS, an intensity, and
 * five geometry values that only setFocusPosition writes, so position, angle and both radii change
 * in one call. Position and angle share Event.POSITION, and the two radii share
 * Event.GRADIENT_RADIUS. The settings are parcelable through CREATOR and allowed only with the
 * FOCUS feature.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/**
 * The focus (tilt-shift) blur: its mode, the sharp area's center and angle, and the radii where
 * the blur starts and ends, relative to the image's short side.
 */
open class FocusSettings : BrivatixSettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    enum class MODE { NO_FOCUS, RADIAL, MIRRORED, LINEAR, GAUSSIAN }

    var focusMode: MODE by ValueImp(MODE.NO_FOCUS, MODE::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.MODE), Feature.FOCUS, null, null, null, null)

    var intensity: Float by ValueImp(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.INTENSITY), Feature.FOCUS, null, null, null, null)

    /**
     * Private setter, so outside code writes this only through setFocusPosition; focusX, focusY
     * and focusAngle all share Event.POSITION.
     */
    var focusX: Float by ValueImp(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.POSITION), Feature.FOCUS, null, null, null, null)
        private set

    var focusY: Float by ValueImp(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.POSITION), Feature.FOCUS, null, null, null, null)
        private set

    var focusAngle: Float by ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.POSITION), Feature.FOCUS, null, null, null, null)
        private set

    /**
     * Defaults 0.25 inner and 0.5 outer; by the class rule, on a 1000 by 2000 image these are 250
     * and 500 pixels, taken from the short side of 1000.
     */
    var focusInnerRadius: Float by ValueImp(0.25f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.GRADIENT_RADIUS), Feature.FOCUS, null, null, null, null)
        private set

    var focusOuterRadius: Float by ValueImp(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.GRADIENT_RADIUS), Feature.FOCUS, null, null, null, null)
        private set

    /**
     * Writes the five values in this order, each through its own delegate; nothing here checks
     * that innerRadius stays below outerRadius.
     */
    fun setFocusPosition(x: Float, y: Float, angle: Float, innerRadius: Float, outerRadius: Float) {
        focusX = x
        focusY = y
        focusAngle = angle
        focusInnerRadius = innerRadius
        focusOuterRadius = outerRadius
    }

    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.FOCUS)

    @BrivatixEvents
    object Event {
        private const val CLASS = "FocusSettings"
        const val MODE = "$CLASS.MODE"
        const val INTENSITY = "$CLASS.INTENSITY"
        const val POSITION = "$CLASS.POSITION"
        const val GRADIENT_RADIUS = "$CLASS.GRADIENT_RADIUS"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel) = FocusSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FocusSettings>(size)
        }
    }
}
