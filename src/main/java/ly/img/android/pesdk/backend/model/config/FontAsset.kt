/*
 * Names a font by its path inside the app's assets, and parcels only the id, the temporary flag
 * and that path. The Typeface is loaded from the application context's AssetManager on first
 * access and then reused. It is not parcelled, so an asset rebuilt from a Parcel loads it again
 * when first read.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.BRIVATIX

/** A font from the app's assets, by its path there ("fonts/x.ttf"). */
open class FontAsset : AbstractAsset {

    val fontPath: String

    constructor(id: String, fontPath: String) : super(id) {
        this.fontPath = fontPath
    }

    /**
     * The non-null assertion throws if the parcel holds a null path.
     */
    constructor(parcel: Parcel) : super(parcel) {
        fontPath = parcel.readString()!!
    }

    /** The typeface read from the asset file. */
    val typeface: Typeface by lazy { Typeface.createFromAsset(BRIVATIX.getAppContext().assets, fontPath) }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(fontPath)
    }

    override val configType: Class<out AbstractAsset>
        get() = FontAsset::class.java

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FontAsset> {
            override fun createFromParcel(parcel: Parcel) = FontAsset(parcel)
            override fun newArray(size: Int) = arrayOfNulls<FontAsset>(size)
        }
    }
}
