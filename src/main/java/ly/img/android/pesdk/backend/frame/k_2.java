package ly.img.android.pesdk.backend.frame;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the frame module's event index with the state manager. */
public final class k_2 {
    public k_2(StateManager stateManager) {
        stateManager.addAccessorMap(ly.img.android.pesdk.backend.frame.m.a.a);
    }
}
