// Stand-in for the editor SDK's GL preview view (its OpenGL renderer, which can't run here): the
// view that shows the stage renders through the operation chain.
package ly.img.android.pesdk.backend.views

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperator

open class GlGround(val stateHandler: StateHandler) {
    val operator: RoxOperator by lazy { RoxOperator(stateHandler) }

    /** Set when the stage changed and the preview needs to be drawn again. */
    @Volatile
    var needsRender = true

    fun onStageChanged() {
        needsRender = true
    }
}
