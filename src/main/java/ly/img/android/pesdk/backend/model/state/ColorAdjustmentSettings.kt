/*
 * Holds two image adjustments, clarity and sharpness, as delegated values that start at 0f, each
 * tied to its own event plus PREVIEW_DIRTY. The settings travel in parcels through CREATOR and are
 * allowed only with the ADJUSTMENTS feature.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/** Colour adjustments of the image; 0 is unchanged. */
open class ColorAdjustmentSettings : BrivatixSettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Both values list PREVIEW_DIRTY next to their own event, so one listener of that name is tied
     * to changes of either value.
     */
    var clarity: Float by ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.CLARITY, Event.PREVIEW_DIRTY), Feature.ADJUSTMENTS, null, null, null, null)

    var sharpness: Float by ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.SHARPNESS, Event.PREVIEW_DIRTY), Feature.ADJUSTMENTS, null, null, null, null)

    /**
     * Final, so no subclass can change which feature the license check asks for.
     */
    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.ADJUSTMENTS)

    @BrivatixEvents
    object Event {
        private const val CLASS = "ColorAdjustmentSettings"
        // Each name is the class name plus a suffix, e.g. "ColorAdjustmentSettings.CLARITY".
        const val CLARITY = "$CLASS.CLARITY"
        const val SHARPNESS = "$CLASS.SHARPNESS"
        const val PREVIEW_DIRTY = "$CLASS.PREVIEW_DIRTY"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorAdjustmentSettings> {
            override fun createFromParcel(source: Parcel) = ColorAdjustmentSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorAdjustmentSettings>(size)
        }
    }
}
