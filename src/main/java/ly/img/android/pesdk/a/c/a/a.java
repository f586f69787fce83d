package ly.img.android.pesdk.a.c.a;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** The registration of an editor module whose classes take no events: there is nothing to add. */
public final class a {
    public a(StateManager stateManager) {
    }
}
