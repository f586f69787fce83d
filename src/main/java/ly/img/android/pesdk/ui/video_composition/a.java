/*
 * Keeps a static map from the video composition panel and its trim panel to their event accessor
 * classes, filled once when the class loads, and hands it to the state manager on each
 * construction.
 */
package ly.img.android.pesdk.ui.video_composition;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the video composition module's event index with the state manager. */
public final class a {
    /**
     * HashMap keeps no order, so the order of the two puts does not matter to whoever reads the
     * map.
     */
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        accessors.put(ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel.class, ly.img.android.pesdk.ui.panels.$VideoCompositionToolPanel_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel.class, ly.img.android.pesdk.ui.panels.$VideoCompositionTrimToolPanel_EventAccessor.class);
    }

    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
