/*
 * Holds the settings for the Giphy sticker feed: an API key, a content rating (default "g"), a
 * language (default taken from the device locale) and the grid layout, all as delegated ValueImp
 * values that can be rebuilt from a Parcel through CREATOR. The grid values sit in private backing
 * properties and are reached through public properties whose setters bound the input. The search
 * text is a plain internal field.
 */
package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.utils.clamp

class GiphySettings(parcel: Parcel? = null) : BrivatixSettings(parcel) {
    var apiKey: String? by ValueImp<String?>(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    var rating: String? by ValueImp<String?>(
        "g", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    var language: String? by ValueImp<String?>(
        Locale.getDefault().language, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Backing value for gridCellRatio. Writing it directly skips the 0..1 clamp.
     */
    private var internalGridCellRatio by ValueImp(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    private var internalGridColumnCount by ValueImp(
        5, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Plain field, not declared through ValueImp like the other settings.
     */
    internal var searchText = ""

    public override fun clone() = super.clone()

    /**
     * The grid cell ratio.
     *
     * Note: This value is clamped between 0 and 1.
     */
    var gridCellRatio: Float
        get() = internalGridCellRatio
        set(ratio) {
            // For example, 1.5 is stored as 1 and -0.2 is stored as 0.
            internalGridCellRatio = ratio.clamp(0f, 1f)
        }

    /** Returns the number of columns to use.*/
    var gridColumnCount: Int
        get() = internalGridColumnCount
        set(gridColumns) {
            // For example, 0 or -3 is stored as 1, so the grid never has zero columns.
            internalGridColumnCount = gridColumns.coerceAtLeast(1)
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            // The parcel goes to the constructor, which passes it on to BrivatixSettings.
            override fun createFromParcel(source: Parcel) = GiphySettings(source)

            override fun newArray(size: Int) = arrayOfNulls<GiphySettings?>(size)
        }
    }
}
