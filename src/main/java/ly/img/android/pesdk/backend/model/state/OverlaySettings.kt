/*
 * Holds the overlay layer's state: which asset is drawn, how it blends with the image, and how
 * strongly. Each of the three values is a delegated property that carries its own event id, so
 * changing one is tied to that one event. Intensity goes through a public wrapper that clamps the
 * value before the private backing property stores it. The class reports itself as a singleton
 * layer that cannot be brought to front, and builds an OverlayGlLayer bound to itself when a layer
 * is needed.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.FloatRange

import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * State for the overlay.
 */
open class OverlaySettings : AbsLayerSettings {
    var overlayAsset: OverlayAsset by BrivatixSettings.ValueImp(
        OverlayAsset.NONE_BACKDROP, OverlayAsset::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Event.BACKDROP),
        null, null, null, null, null
    )

    var blendMode: BlendMode by BrivatixSettings.ValueImp(
        BlendMode.NORMAL, BlendMode::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Event.BLEND_MODE),
        null, null, null, null, null
    )

    /**
     * Private so that outside writes must pass through the clamping intensity setter; the default
     * here is 0.5, while reset() sets 0.
     */
    private var overlayIntensity: Float by BrivatixSettings.ValueImp(
        0.5f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Event.INTENSITY),
        null, null, null, null, null
    )

    var intensity: Float
        get() = overlayIntensity
        set(@FloatRange(from = 0.0, to = 1.0) value) {
            // Out-of-range input is pinned rather than rejected, e.g. 1.4 is stored as 1 and -0.2
            // as 0.
            overlayIntensity = MathUtils.clamp(value, 0f, 1f)
        }

    /**
     * Overlay settings constructor
     *
     * @param source source to copy an instance, pass `null` to create a new instance.
     */
    @JvmOverloads
    constructor(source: Parcel? = null) : super(source)

    @Suppress("RedundantOverride")
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    override val isSingleton: Boolean get() = true

    /**
     * Left empty on purpose, so calls to move this layer to the front have no effect.
     */
    override fun bringToFront() {
        // An overlay layer can not be brought to front.
    }

    override fun layerCanvasMode(): Int? {
        return EditorShowState.DEFAULT_CANVAS_MODE
    }

    override val scaleDownFactor: Float get() = 1f

    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.OVERLAY)

    override fun reset() {
        super.reset()
        // Without the overlay feature, the asset, blend mode and intensity keep their current
        // values after the base reset.
        if (isAllowedWithLicensed()) {
            // Intensity 0 sets the overlay strength to zero while the chosen asset is still
            // cleared below.
            intensity = 0f
            blendMode = BlendMode.NORMAL
            overlayAsset = OverlayAsset.NONE_BACKDROP
        }
    }

    override val layerToolId: String? get() = null

    /**
     * The layer gets both the shared settingsHandler and this instance, so it reads the values
     * defined above.
     */
    override fun createLayer(): OverlayGlLayer = OverlayGlLayer(settingsHandler, this)

    /**
     * Event ids.
     */
    @BrivatixEvents
    object Event {
        // Prefixes every event id, e.g. BACKDROP becomes "OverlaySettings.BACKDROP".
        private const val CLASS = "OverlaySettings"
        /**
         * Backdrop change
         */
        const val BACKDROP = "$CLASS.BACKDROP"

        /**
         * BlendMode change
         */
        const val BLEND_MODE = "$CLASS.BLEND_MODE"

        /**
         * Intensity change
         */
        const val INTENSITY = "$CLASS.INTENSITY"

        /**
         * Position change
         */
        const val POSITION = "$CLASS.POSITION"

        /**
         * This event will be dispatched as soon as a state turn into a invalid placement.
         */
        const val PLACEMENT_INVALID = "$CLASS.PLACEMENT_INVALID"

        /**
         * This event will be dispatched as soon as a the state was reverted.
         */
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
            // Rebuilds the state through the Parcel constructor, which forwards the source to the
            // base class.
            override fun createFromParcel(source: Parcel): OverlaySettings = OverlaySettings(source)

            override fun newArray(size: Int): Array<OverlaySettings?> = arrayOfNulls(size)
        }
    }
}
