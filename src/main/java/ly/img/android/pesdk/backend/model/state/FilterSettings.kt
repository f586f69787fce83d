/*
 * Keeps the chosen filter and its strength as two delegated values, each tied to its own event.
 * The settings travel in parcels through CREATOR and are allowed only with the FILTER feature.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/** The filter on the image and its intensity. */
open class FilterSettings : BrivatixSettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Starts at FilterAsset.NONE_FILER and is tied to Event.FILTER.
     */
    var filter: FilterAsset by ValueImp(FilterAsset.NONE_FILER, FilterAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.FILTER), Feature.FILTER, null, null, null, null)

    /**
     * Starts at 1f and has its own event, INTENSITY, apart from FILTER.
     */
    var intensity: Float by ValueImp(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.INTENSITY), Feature.FILTER, null, null, null, null)

    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.FILTER)

    @BrivatixEvents
    object Event {
        private const val CLASS = "FilterSettings"
        const val FILTER = "$CLASS.FILTER"
        const val INTENSITY = "$CLASS.INTENSITY"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel) = FilterSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterSettings>(size)
        }
    }
}
