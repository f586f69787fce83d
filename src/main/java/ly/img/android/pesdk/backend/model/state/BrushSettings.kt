package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.PaintGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This State holds the BrushSettings including the color, size and the strokes made with the brush.
 *
 * To access additional settings changes use the [BrushSettings.Event] events.
 *
 * State Category: Layer Settings
 *
 * @see PaintGlLayer
 */
open class BrushSettings : AbsLayerSettings {
    /**
     * Use this to get or set the size of the brush.
     */
    var brushSize: Float by BrivatixSettings.ValueImp(
        0.05f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(Event.SIZE), null, null, null, null, null
    )

    /**
     * Use this to get or set the hardness of the brush.
     */
    var brushHardness: Float by BrivatixSettings.ValueImp(
        0.5f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(Event.HARDNESS), null, null, null, null, null
    )

    /**
     * Kept nullable so "never set" stays distinct from every real color: brushColor falls back to
     * DEFAULT_COLOR, and hasBrushColor reports false only while this is null.
     */
    private var brushColorValue: Int? by BrivatixSettings.ValueImp<Int?>(
        null, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(Event.COLOR), null, null, null, null, null
    )

    /**
     * Returns the current state of the [Painting] object
     */
    var painting: Painting by BrivatixSettings.ValueImp(
        Painting(), Painting::class.java, RevertStrategy.REVERTIBLE_INTERFACE, true, arrayOf<String>(), null, null, null, null, null
    )
        private set

    //region Constructors
    /**
     * Create a new BrushSettings Object
     */
    constructor() : super() {
        // Only this constructor assigns a fresh Painting; the Parcel constructor leaves painting
        // to what super(parcel) sets up.
        painting = Painting()
    }

    constructor(parcel: Parcel) : super(parcel)

    //endregion

    //region Api

    /**
     * Use this to get or set the color of the brush. Returns the [DEFAULT_COLOR] if not set.
     * @see DEFAULT_COLOR
     */
    var brushColor: Int
        set(value) {
            brushColorValue = value
        }
        get() = brushColorValue ?: DEFAULT_COLOR

    /**
     * Returns a brush object this settings represent.
     */
    val brush: Brush
        get() = Brush(
            brushSize,
            brushHardness,
            brushColor
        )

    /**
     * Returns true if this settings object has brush color setting.
     */
    open fun hasBrushColor(): Boolean {
        return brushColorValue != null
    }

    override val layerToolId: String
        get() = "brivatix_tool_brush"

    override fun createLayer(): LayerI {
        return PaintGlLayer(
            settingsHandler!!,
            this
        )
    }

    override fun hasNonDefaults(): Boolean {
        val paintChunks = painting.paintChunks
        // The chunk list is locked while its size is read, and unlocked in finally so a throw
        // cannot leave it locked. Only strokes count as non-default; a changed size, hardness or
        // color alone returns false.
        paintChunks.lock()
        try {
            return paintChunks.size > 0
        } finally {
            paintChunks.unlock()
        }
    }

    override val scaleDownFactor: Float
        get() = 1f

    final override fun isAllowedWithLicensed(): Boolean {
        return hasFeature(Feature.BRUSH)
    }

    override val isSingleton: Boolean
        get() = true

    //endregion

    //region Events

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        // Runs after super.onBind so the initial state is captured once binding is complete.
        saveInitState()
    }

    override fun reset() {
        super.reset()
        // Without the BRUSH feature the values and strokes are left untouched. The literals here
        // must match the declared defaults of brushSize and brushHardness.
        if (isAllowedWithLicensed()) {
            brushSize = 0.05f
            brushHardness = 0.5f
            brushColorValue = null
            painting.clear()
        }
    }

    //endregion

    override fun layerCanvasMode(): Int? {
        return 2
    }

    companion object {
        /**
         * The default brush color if not set.
         */
        @JvmField
        var DEFAULT_COLOR = Color.WHITE

        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings?> = object : Parcelable.Creator<BrushSettings?> {
            override fun createFromParcel(source: Parcel): BrushSettings? {
                return BrushSettings(source)
            }

            override fun newArray(size: Int): Array<BrushSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Settings broadcast events.
     */
    @BrivatixEvents
    object Event {
        private const val CLASS = "BrushSettings"

        const val STATE_REVERTED = CLASS + ".STATE_REVERTED"

        /**
         * Gets called if the [BrushSettings.brushSize] is updated.
         * @see BrushSettings.brushSize
         */
        const val SIZE: String = CLASS + ".SIZE"

        /**
         * Gets called if the [BrushSettings.brushHardness] is updated.
         * @see BrushSettings.brushHardness
         */
        const val HARDNESS: String = CLASS + ".HARDNESS"

        /**
         * Gets called if the [BrushSettings.brushColor] is updated.
         * @see BrushSettings.brushColor
         */
        const val COLOR: String = CLASS + ".COLOR"
    }
}
