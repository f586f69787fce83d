/*
 * Fills a static map with the text design layout and option panel classes, each keyed to its event
 * accessor class, and gives the map to the state manager whenever an instance is built.
 */
package ly.img.android.pesdk.ui.text_design;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the text design module's event index with the state manager. */
public final class a {
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        accessors.put(ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel.class, ly.img.android.pesdk.ui.panels.$TextDesignLayoutToolPanel_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel.class, ly.img.android.pesdk.ui.panels.$TextDesignOptionToolPanel_EventAccessor.class);
    }

    /**
     * Each instance passes the one shared static map; the static block has already run by then,
     * because constructing the class loads it.
     */
    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
