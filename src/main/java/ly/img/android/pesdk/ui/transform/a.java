/*
 * Pairs the transform tool panel class with its event accessor class in a static map, and gives
 * that single map to the state manager each time the constructor runs.
 */
package ly.img.android.pesdk.ui.transform;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;
import ly.img.android.pesdk.ui.panels.$TransformToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

/** Registers the transform module's event index with the state manager. */
public final class a {
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        // The static block fills the map before any constructor can run.
        accessors.put(TransformToolPanel.class, $TransformToolPanel_EventAccessor.class);
    }

    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
