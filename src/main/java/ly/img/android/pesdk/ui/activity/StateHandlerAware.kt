package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** A part of the UI that reaches the editor's StateHandler. */
interface StateHandlerAware {
    val stateHandler: StateHandler
}
