// Stand-in for the editor SDK's GL preview view (its OpenGL renderer, which can't run here): once
// attached it tells the editor that the stage is ready, and it renders an export through the
// operation chain's save operation on the worker thread, chunk by chunk, until the saver is done.
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.utils.ThreadUtils

open class EditorPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(context) }
    private val ground: GlGround by lazy { GlGround(stateHandler) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ground.operator
        // The source is loaded for the stage as soon as the stage is ready.
        stateHandler.getStateModel(LoadState::class.java)
        stateHandler.getStateModel(EditorShowState::class.java).callReady()
    }

    fun onResume() = stateHandler.getStateModel(EditorShowState::class.java).notifyOnResume()

    fun onPause() = stateHandler.getStateModel(EditorShowState::class.java).notifyOnPause()

    fun onShutdown() = stateHandler.getStateModel(EditorShowState::class.java).notifyOnShutdown()

    /** Renders the running export to its end on the worker thread, then runs [onDone]. */
    fun renderExport(onDone: Runnable) {
        ThreadUtils.getWorker().addTask(Runnable {
            val saveState = stateHandler.getStateModel(EditorSaveState::class.java)
            val save = ground.operator.operations.filterIsInstance<RoxSaveOperation>().first()
            val size = stateHandler.getStateModel(LoadState::class.java).sourceSize
            while (saveState.isInExportMode) {
                save.render(Request.obtain().setRegion(MultiRect.obtain(0, 0, size.width, size.height)))
            }
            onDone.run()
        })
    }
}
