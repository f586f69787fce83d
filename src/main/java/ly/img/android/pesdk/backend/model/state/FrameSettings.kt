/*
 * Holds the state of the single overlay frame layer: the chosen frame asset, its group, and its
 * scale and opacity, each stored through a ValueImp delegate with a revert strategy. Setting
 * frameConfig stores the asset, copies its fixed relative scale and group id, and then dispatches
 * FRAME_CONFIG. On a TransformSettings.ASPECT event, onAspectInvalidate replaces a frame whose
 * aspect no longer matches the crop. It picks a matching asset from the same group, or else the
 * first registered asset. Reset restores the defaults only when the FRAME feature is present, and
 * equality ignores all field values.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.AnyThread
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Settings object for a over laying frames.
 */
open class FrameSettings : AbsLayerSettings {

    /**
     * Backing store for frameConfig; writing it directly, as onAspectInvalidate and reset do,
     * skips the scale and group updates made by the public setter.
     */
    private var frameConfigValue: FrameAsset by ValueImp(
        FrameAsset.NONE_FRAME,
        FrameAsset::class.java,
        RevertStrategy.PRIMITIVE,
        true,
    )

    /**
     * Stays -1 until an asset is set through frameConfig; it lets onAspectInvalidate prefer a
     * replacement from the same group.
     */
    private var groupId: Int by ValueImp(
        -1,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
    )

    /**
     * Current scale of the frame.
     */
    var frameScale: Float by ValueImp(
        0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        Event.FRAME_SCALE,
    )

    /**
     * Current opacity of the frame.
     */
    var frameOpacity: Float by ValueImp(
        1f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        Event.FRAME_OPACITY,
    )

    /**
     * The Frame asset configuration object of the current selected Frame by the user.
     */
    var frameConfig: FrameAsset
        get() {
            return frameConfigValue
        }
        set(value) {
            frameConfigValue = value
            // Any scale the user set is overwritten, so frameScale follows each newly chosen
            // asset.
            frameScale = value.fixedRelativeScale
            groupId = value.groupId
            // Dispatched only after the asset, scale and group are all written, so listeners see
            // consistent values.
            dispatchEvent(Event.FRAME_CONFIG)
        }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * @hide
     */
    override val scaleDownFactor: Float get() = DOWN_SCALE_FACTOR_IN_FRAME_MODE

    override fun hashCode(): Int {
        // All instances of this class are equal, so they share one hash.
        return javaClass.hashCode()
    }

    override val layerToolId: String
        get() = "brivatix_tool_frame"

    /**
     * @hide
     */
    override fun layerCanvasMode(): Int? = 0

    /**
     * @hide
     */
    @AnyThread
    @OnEvent("TransformSettings.ASPECT")
    fun onAspectInvalidate(transformSettings: TransformSettings, config: AssetConfig) {
        val cropAspect = transformSettings.aspectConfig
        // Nothing changes when the frame fits any aspect or already matches the crop aspect.
        if (!frameConfigValue.isAspectFittingFrame && !frameConfigValue.hasEqualAspect(transformSettings.aspectConfig)) {
            val source = config.getAssetMap(FrameAsset::class.java)
            // Picks the first asset with the same group and an aspect equal to the crop, for
            // example the same frame design in another ratio.
            val first = source.firstOrNull { it.groupId == groupId && it.hasEqualAspect(cropAspect) }
            // The fallback ignores the group, and groupId itself is not updated here.
            frameConfigValue = first ?: source.first()
            dispatchEvent(Event.FRAME_CONFIG)
        }
    }

    /**
     * @hide
     */
    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        // Runs after super.onBind so the initial state is captured with the handler already
        // attached.
        saveInitState()
    }

    /**
     * Only the runtime class is compared, so any two FrameSettings are equal whatever their
     * values, which matches the class-based hashCode; a subclass instance never equals a plain
     * FrameSettings.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        return true
    }

    /**
     * Reset the settings to it's defaults.
     */
    override fun reset() {
        super.reset()
        // Without the FRAME feature, these fields keep their current values after super.reset.
        if (isAllowedWithLicensed()) {
            frameOpacity = 1f
            frameScale = 0f
            // Writes the backing field, so groupId keeps its old value and the setter's
            // FRAME_CONFIG dispatch does not happen.
            frameConfigValue = FrameAsset.NONE_FRAME
        }
    }

    final override fun isAllowedWithLicensed() = hasFeature(Feature.FRAME)

    override val isSingleton: Boolean get() = true
    override fun createLayer() = FrameGlLayer(getSettingsHandler(), this)

    @BrivatixEvents
    object Event {
        private const val CLASS = "FrameSettings";

        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

        /**
         * This event is thrown every time the opacity changes.
         */
        const val FRAME_OPACITY = "$CLASS.FRAME_OPACITY"

        /**
         * This event is thrown every time the scale changes.
         */
        const val FRAME_SCALE = "$CLASS.FRAME_SCALE"

        /**
         * This event is thrown every time the frame set changes.
         */
        const val FRAME_CONFIG = "$CLASS.FRAME_CONFIG"
    }

    /**
     * @hide
     */
    companion object {
        /**
         * @hide
         */
        @JvmField
        var DOWN_SCALE_FACTOR_IN_FRAME_MODE = 1.1f
        /**
         * Parcelable creator that rebuilds instances through the Parcel constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameSettings>(size)
        }
    }

    /**
     * @hide
     */
    constructor() : super()

    /**
     * @hide
     */
    constructor(parcel: Parcel) : super(parcel)
}
