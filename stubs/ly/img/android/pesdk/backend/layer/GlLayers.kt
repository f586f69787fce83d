// Stand-ins for the editor SDK's stage layers (parts of its OpenGL renderer, which can't run here):
// each layer takes the events its event accessor routes to it and draws nothing.
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/** A layer that draws nothing. */
abstract class StandInGlLayer(stateHandler: StateHandler) : GlLayer(stateHandler) {
    override fun glSetup(): Boolean = true

    override fun onDrawLayer(requested: Requested) {}
}

/** The brush strokes. */
open class PaintGlLayer(stateHandler: StateHandler, val settings: BrushSettings) : StandInGlLayer(stateHandler) {
    /** A touch ended: the stroke in progress is done. */
    fun onTouchEnd() {}

    /** The source size is known: strokes are placed on it. */
    fun onSourceInfoEvent() {}
}

/** An image sticker. */
open class StickerGlLayer(stateHandler: StateHandler) : StandInGlLayer(stateHandler)

/** A text. */
open class TextGlLayer(stateHandler: StateHandler) : StandInGlLayer(stateHandler) {
    fun onFlipImage(transformSettings: TransformSettings) {}
}

/** A text design. */
open class TextDesignGlLayer(stateHandler: StateHandler) : StandInGlLayer(stateHandler) {
    fun onFlipImage(transformSettings: TransformSettings) {}
}

/** The frame around the image. */
open class FrameGlLayer(stateHandler: StateHandler, val settings: FrameSettings) : StandInGlLayer(stateHandler)

/** The overlay image. */
open class OverlayGlLayer(stateHandler: StateHandler, val settings: OverlaySettings) : StandInGlLayer(stateHandler)

/** The crop frame of the transform tool. */
open class TransformUILayer(stateHandler: StateHandler, val settings: TransformSettings) : StandInGlLayer(stateHandler) {
    fun onTransformationUpdated(showState: EditorShowState) {}

    fun onFitRectInvalidAfterAspectChange() {}

    fun onFitRectInvalidAfterRotation() {}
}

/** The pipette that picks a colour from the image. */
open class ColorPipetteUILayer(stateHandler: StateHandler) : StandInGlLayer(stateHandler)
