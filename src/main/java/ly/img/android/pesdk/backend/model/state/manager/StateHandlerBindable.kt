package ly.img.android.pesdk.backend.model.state.manager

/** An object that works for one StateHandler. */
interface StateHandlerBindable {
    var stateHandler: StateHandler
}
