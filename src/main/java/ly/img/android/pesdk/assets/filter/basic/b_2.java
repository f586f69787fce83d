package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** The registration of an editor module whose classes take no events: there is nothing to add. */
public final class b_2 {
    public b_2(StateManager stateManager) {
    }
}
