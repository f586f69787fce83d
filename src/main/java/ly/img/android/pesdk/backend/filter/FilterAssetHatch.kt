/*
 * Asset for the hatch filter that adds no state of its own to FilterAsset. Its id defaults to ID,
 * and CREATOR rebuilds it from a parcel through the parcel constructor.
 */
package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

/** The hatching filter: it draws the image as pen strokes. */
open class FilterAssetHatch : FilterAsset {

    /**
     * JvmOverloads also gives Java callers a no-argument constructor that uses ID.
     */
    @JvmOverloads
    constructor(id: String = ID) : super(id)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        const val ID = "brivatix_filter_hatch"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterAssetHatch> {
            override fun createFromParcel(source: Parcel) = FilterAssetHatch(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterAssetHatch>(size)
        }
    }
}
