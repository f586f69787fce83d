package ly.img.flutter.photo_editor_sdk

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity

class FlutterPESDKActivity : PhotoEditorActivity() {

    /**
     * This method gets called when the media export starts.
     */
    override fun onExportStart(stateHandler: StateHandler) {
        // Only defers to the base editor; export behaviour stays unchanged.
        super.onExportStart(stateHandler)
    }

}
