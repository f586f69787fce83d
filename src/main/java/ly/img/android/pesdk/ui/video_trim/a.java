package ly.img.android.pesdk.ui.video_trim;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the video trim module's event index with the state manager. */
public final class a {
    public a(StateManager stateManager) {
        stateManager.addAccessorMap(ly.img.android.pesdk.ui.video_trim.f.a.a);
    }
}
