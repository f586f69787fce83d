/*
 * Builds one map, when the class loads, that links the text design layer class to its event
 * accessor class. Each constructor call hands that same shared map to the given state manager.
 */
package ly.img.android.pesdk.backend.text_design;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.layer.$TextDesignGlLayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer;
import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the text design module's event index with the state manager. */
public final class a {
    /**
     * Static, so every instance passes the same map; it is filled in the static block before any
     * constructor can run.
     */
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        accessors.put(TextDesignGlLayer.class, $TextDesignGlLayer_EventAccessor.class);
    }

    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
