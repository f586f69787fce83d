package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/** Settings of one layer on the editor's stage; the layer itself is made by [createLayer]. */
abstract class AbsLayerSettings : BrivatixSettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    /** The tool that edits this layer, or null. */
    open val layerToolId: String?
        get() = null

    /** How much the stage is scaled down while this layer is edited. */
    open val scaleDownFactor: Float
        get() = 1f

    /** True for a layer that the layer list holds at most once. */
    open val isSingleton: Boolean
        get() = false

    abstract fun createLayer(): LayerI

    /** The canvas mode while the layer is selected, or null to keep the current one. */
    open fun layerCanvasMode(): Int? = null

    /** Moves the layer to the top of the layer list. */
    open fun bringToFront() {
        getStateModel(LayerListSettings::class.java).bringToFront(this)
    }

    /** True while this layer is the selected one. */
    val isInEditMode: Boolean
        get() = isBound && getStateModel(LayerListSettings::class.java).selected === this
}
