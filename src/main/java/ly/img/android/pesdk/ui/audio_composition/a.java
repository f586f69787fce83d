/*
 * Hands the state manager a static map that pairs the audio overlay options panel and the audio
 * play window slider view with their event accessor classes. The map is filled once, at class
 * load, and every instance passes that same map.
 */
package ly.img.android.pesdk.ui.audio_composition;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the audio overlay module's event index with the state manager. */
public final class a {
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        accessors.put(ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel.class, ly.img.android.pesdk.ui.panels.$AudioOverlayOptionsToolPanel_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView.class, ly.img.android.pesdk.ui.widgets.$AudioPlayWindowSliderView_EventAccessor.class);
    }

    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
