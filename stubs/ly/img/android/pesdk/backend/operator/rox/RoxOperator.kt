// Stand-in for the editor SDK's operation chain (part of its OpenGL engine, a renderer that can't
// run here): makes the operations the operator stack names, in order, and renders through them.
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class RoxOperator(stateHandler: StateHandler) {

    val operations: List<RoxOperation> =
        stateHandler.getStateModel(EditorShowState::class.java).roxOperationClasses.map { operationClass ->
            operationClass.getDeclaredConstructor().newInstance().also {
                it.stateHandler = stateHandler
                stateHandler.registerSettingsEventListener(it)
            }
        }

    init {
        for (i in 1 until operations.size) operations[i].previous = operations[i - 1]
    }

    fun render(requested: Requested): GlTexture? = operations.lastOrNull()?.render(requested)
}
