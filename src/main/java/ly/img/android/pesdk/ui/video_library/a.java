package ly.img.android.pesdk.ui.video_library;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** The registration of the editor UI module video_library, whose classes take no events: there is nothing to add. */
public final class a {
    public a(StateManager stateManager) {
    }
}
