package ly.img.android.pesdk.ui.q;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** The registration of the editor UI module q, whose classes take no events: there is nothing to add. */
public final class a {
    public a(StateManager stateManager) {
    }
}
