/*
 * Wraps one BlendMode as an asset and carries it across a Parcel as the enum's ordinal, written
 * after the base fields.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.BlendMode

/** A blend mode offered for overlays. */
open class BlendModeAsset : AbstractAsset {

    val blendMode: BlendMode

    constructor(id: String, blendMode: BlendMode) : super(id) {
        this.blendMode = blendMode
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Maps the ordinal back through values(), so both sides need the same enum order. SCREEN
        // is written as 1, and values()[1] gives SCREEN again. An ordinal outside 0 to 8 throws.
        blendMode = BlendMode.values()[parcel.readInt()]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(blendMode.ordinal)
    }

    override val configType: Class<out AbstractAsset>
        get() = BlendModeAsset::class.java

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BlendModeAsset> {
            override fun createFromParcel(parcel: Parcel) = BlendModeAsset(parcel)
            override fun newArray(size: Int) = arrayOfNulls<BlendModeAsset>(size)
        }
    }
}
