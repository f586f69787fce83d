/*
 * Maps the two sticker panel classes, the color option panel and the sticker option panel, to
 * their event accessor classes in a static map filled when the class loads, and passes that map to
 * the state manager from the constructor.
 */
package ly.img.android.pesdk.ui.sticker;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;
import ly.img.android.pesdk.ui.panels.$ColorOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;

/** Registers the sticker module's event index with the state manager. */
public final class a {
    /**
     * Keyed by panel class; putting the same key twice would keep only the later accessor.
     */
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        accessors.put(ColorOptionToolPanel.class, $ColorOptionToolPanel_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.panels.StickerOptionToolPanel.class, ly.img.android.pesdk.ui.panels.$StickerOptionToolPanel_EventAccessor.class);
    }

    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
