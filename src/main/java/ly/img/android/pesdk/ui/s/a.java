/*
 * Builds, once per class load, a map from the sprite duration tool panel class to its event
 * accessor class, and hands that map to the state manager each time an instance is made.
 */
package ly.img.android.pesdk.ui.s;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the sprite duration module's event index with the state manager. */
public final class a {
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        accessors.put(ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel.class, ly.img.android.pesdk_mobile_ui_sprite_duration.panels.$SpriteDurationToolPanel_EventAccessor.class);
    }

    /**
     * The shared static map is passed by reference, so every instance hands over the same map
     * object.
     */
    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
