package ly.img.android.pesdk.backend.layer.base

import androidx.annotation.WorkerThread

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * Base class for all GlLayer elements in the Editor
 *
 * For Layer setup you have to use the [glSetup] method,
 * which is called on the first call to [glDrawLayer].
 * After each time the opengl context got rebound
 * the [onRebound] method will be called
 * and the [glSetup]-Method will be recall.
 */
abstract class GlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    /**
     * Cleared during the first draw and set again by the context callbacks, which also force
     * glSetup to run again.
     */
    private var needBlocksInit = true
    var isIncomplete: Boolean = false
        private set
    /**
     * Setting this to true from outside makes the next draw run glSetup again.
     */
    var needSetup: Boolean = true
    private var glContextDestroyDetectionDummy: GlObject? = null

    /**
     * Drops the reference to the context detection object.
     */
    fun finalize() {
        // The detection object is dropped here only as a reference. No GL resources are released.
        glContextDestroyDetectionDummy = null
    }

    @WorkerThread
    abstract fun onDrawLayer(requested: Requested)

    /**
     * Called after the Opengl context got rebound.
     *
     * @see GlObject.onRebound
     */
    open fun onRebound() {}

    /**
     * Return false to skip [onDrawLayer] for the current draw.
     */
    open fun shouldDrawLayer(): Boolean = true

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
     *
     * @see onRebound
     *
     * @see glSetup
     */
    @WorkerThread
    fun glDrawLayer(requested: Requested): Boolean {
        isIncomplete = false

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
                    // The flags are reset before the subclass hook runs, so the hook sees the
                    // layer as needing setup.
                    this@GlLayer.onRebound()
                }

                /**
                 * Called when the Context releases its resources,
                 * the setup has to run again.
                 */
                override fun onRelease() {
                    needBlocksInit = true
                    needSetup = true
                }
            }
            setupBlocks.forEach { it.init() }
        }

        if (needSetup) {
            // afterGlSetupDone runs once for each successful glSetup, never after a failed
            // attempt.
            val glSetupDone = glSetup()
            needSetup = !glSetupDone
            if (glSetupDone) {
                afterGlSetupDone()
            }
        }

        // If the layer doest have any needs anymore then we will draw
        if (!needSetup) {
            // When drawing is skipped, the call still returns true unless the layer was flagged.
            if (shouldDrawLayer()) {
                onDrawLayer(requested)
            }
            return !isIncomplete
        }

        return false
    }

    val isSetupDone: Boolean
        get() = !needSetup

    @WorkerThread
    open fun afterGlSetupDone() {

    }

    public override fun onActivated() {
        super.onActivated()
        // Activation and deactivation change what is shown, so a redraw is requested.
        render()
    }

    public override fun onDeactivated() {
        super.onDeactivated()
        render()
    }
}
