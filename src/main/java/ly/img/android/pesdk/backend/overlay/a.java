package ly.img.android.pesdk.backend.overlay;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the overlay module's event index with the state manager. */
public final class a {
    public a(StateManager stateManager) {
        stateManager.addAccessorMap(ly.img.android.pesdk.backend.overlay.c.a.a);
    }
}
