/*
 * Describes an overlay image source with the blend mode and intensity it starts with. Source,
 * blend-mode ordinal and intensity are parcelled in that order after the base fields. The source
 * may be null, as in NONE_BACKDROP, which has no image source at all.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode

/** An overlay image with the blend mode and intensity it starts with. */
open class OverlayAsset : AbstractAsset {

    val overlaySource: ImageSource?
    val defaultBlendMode: BlendMode
    val defaultIntensity: Float

    /**
     * Wraps the drawable resource id in an ImageSource and passes it on to the main constructor.
     */
    constructor(id: String, @DrawableRes overlayRes: Int, defaultBlendMode: BlendMode, defaultIntensity: Float) :
        this(id, ImageSource.create(overlayRes), defaultBlendMode, defaultIntensity)

    constructor(id: String, overlaySource: ImageSource?, defaultBlendMode: BlendMode, defaultIntensity: Float) : super(id) {
        this.overlaySource = overlaySource
        this.defaultBlendMode = defaultBlendMode
        this.defaultIntensity = defaultIntensity
    }

    constructor(parcel: Parcel) : super(parcel) {
        // readParcelable returns null when writeParcelable was given null, so a null source
        // survives the round trip.
        overlaySource = parcel.readParcelable(ImageSource::class.java.classLoader)
        // The blend mode is read back through values() by ordinal, so the enum order must match on
        // both sides.
        defaultBlendMode = BlendMode.values()[parcel.readInt()]
        defaultIntensity = parcel.readFloat()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(overlaySource, flags)
        dest.writeInt(defaultBlendMode.ordinal)
        dest.writeFloat(defaultIntensity)
    }

    override val configType: Class<out AbstractAsset>
        get() = OverlayAsset::class.java

    companion object {
        /**
         * The cast to ImageSource? picks the source constructor for the null argument. NORMAL and
         * an intensity of 1 are its starting values.
         */
        @JvmField
        val NONE_BACKDROP = OverlayAsset("brivatix_overlay_none", null as ImageSource?, BlendMode.NORMAL, 1f)

        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlayAsset> {
            override fun createFromParcel(parcel: Parcel) = OverlayAsset(parcel)
            override fun newArray(size: Int) = arrayOfNulls<OverlayAsset>(size)
        }
    }
}
