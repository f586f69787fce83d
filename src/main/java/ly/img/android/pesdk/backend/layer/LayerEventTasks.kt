/*
 * Runnables that each hold one layer and deliver one update to it when run. The four
 * transformation tasks also keep the event set and look up EditorShowState only when they run, so
 * the layer gets the state as it is at that moment. The two transform UI tasks need no event set.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.EventSetInterface
import ly.img.android.pesdk.backend.model.state.EditorShowState

/** The main-thread part of the layers' init calls: each hands one event to its layer. */

class PaintGlLayerTransformTask(private val layer: PaintGlLayer, private val events: EventSetInterface) : Runnable {
    /**
     * The state model is fetched again on each run and is not captured at construction.
     */
    override fun run() = layer.onWorldTransformationChanged(events.getStateModel(EditorShowState::class.java))
}

class StickerGlLayerTransformTask(private val layer: StickerGlLayer, private val events: EventSetInterface) : Runnable {
    override fun run() = layer.onWorldTransformationChanged(events.getStateModel(EditorShowState::class.java))
}

class TextGlLayerTransformTask(private val layer: TextGlLayer, private val events: EventSetInterface) : Runnable {
    override fun run() = layer.onWorldTransformationChanged(events.getStateModel(EditorShowState::class.java))
}

class TextDesignGlLayerTransformTask(private val layer: TextDesignGlLayer, private val events: EventSetInterface) : Runnable {
    override fun run() = layer.onWorldTransformationChanged(events.getStateModel(EditorShowState::class.java))
}

/**
 * The aspect task and the rotation task differ only in which fit-rect method of the layer they
 * call.
 */
class TransformUILayerAspectTask(private val layer: TransformUILayer) : Runnable {
    override fun run() = layer.onFitRectInvalidAfterAspectChange()
}

class TransformUILayerRotationTask(private val layer: TransformUILayer) : Runnable {
    override fun run() = layer.onFitRectInvalidAfterRotation()
}
