package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20

import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * Base class for GlLayer elements in the Editor that can draw a backdrop texture.
 *
 * For Layer setup you have to use the [glSetup] method,
 * which is called on the first call to [glDrawLayer].
 * After each time the opengl context got rebound
 * the [glSetup]-Method will be recall.
 */
abstract class GlBackdropLayer(
    stateHandler: StateHandler
) : GlLayerBase(
    stateHandler
) {

    /**
     * Cleared at the start of every glDrawLayer and set only through flagAsIncomplete.
     */
    var isIncomplete: Boolean = false
        private set

    /**
     * Kept as a field so the rebind and release callbacks stay reachable for as long as the layer
     * exists.
     */
    private var glContextDestroyDetectionDummy: GlObject? = null
    private var needBlocksInit = true
    private var needSetup = true

    private var fullStage: GlShape? = null
    private var shapeDraw: GlProgramShapeDraw? = null


    abstract fun needBackdrop(): Boolean



    /**
     * Marks the current draw as incomplete, so [glDrawLayer] returns false.
     */
    fun flagAsIncomplete() {
        isIncomplete = true
    }

    /**
     * Runs the pending setup and draws the layer.
     *
     * Returns `false` if the setup is not done yet or if the layer was flagged
     * with [flagAsIncomplete] while drawing, otherwise `true`.
     *
     * @see setupBlocks
     * @see glSetup
     */
    @WorkerThread
    fun glDrawLayer(requested: Requested, texture: GlTexture?): Boolean {
        isIncomplete = false

        // Runs on the first draw and again after every rebind or release. Setup blocks are
        // initialized before glSetup, so their values can be read inside it.
        if (needBlocksInit) {
            // First draw or the context got lost,
            // there for we have to setup the setup blocks
            needBlocksInit = false
            needSetup = true
            // Global GlObject for Cleanup and Rebind detection
            // witch will trigger all methods to let the Layer, implementation
            // reset GL setup and trigger a new GlSetup
            glContextDestroyDetectionDummy = object : GlObject() {

                /**
                 * Called when the Opengl Context got rebound.
                 */
                override fun onRebound() {
                    super.onRebound()
                    needBlocksInit = true
                    needSetup = true
                }

                /**
                 * Called when the Context releases its resources,
                 * the setup has to run again.
                 */
                override fun onRelease() {
                    // Unlike onRebound, this does not call super.
                    needBlocksInit = true
                    needSetup = true
                }
            }
            setupBlocks.forEach { it.init() }
        }

        if (needSetup) {
            // If glSetup returns false, nothing is drawn and setup is tried again on the next
            // draw.
            needSetup = !glSetup()
        }

        // If the layer doest have any needs anymore then we will draw
        if (!needSetup) {

            // Draw the backdrop texture over the full stage
            if(showState.hasCanvasMode(16) && texture != null) {
                // fullStage and shapeDraw are set only by the base glSetup, so subclasses must
                // call super there or this throws.
                fullStage!!.enable(shapeDraw!!)
                shapeDraw!!.setUniformImage(texture)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

                fullStage!!.disable()
            }

            onDrawLayer(requested, texture)
            return !isIncomplete
        }

        // Setup is still pending, so the frame counts as not drawn.
        return false
    }

    /**
     * You have to implement this method.
     * Here you can make all needed Opengl setup steps
     * to let [onDrawLayer] run fast
     *
     * @return true, if the setup is done
     */
    @CallSuper
    override fun glSetup(): Boolean {
        fullStage = GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true)
        shapeDraw = GlProgramShapeDraw()

        return true
    }

    @WorkerThread
    abstract fun onDrawLayer(requested: Requested, texture: GlTexture?)
}
