/*
 * Hands the state manager a fixed table that pairs each UI class taking state events with its
 * event accessor class. The table is a static map filled once, when the class loads, so every
 * instance passes the same map. Constructing the class is the only step, and it makes the one
 * addAccessorMap call.
 */
package ly.img.android.pesdk.ui;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateManager;

/** Registers the editor UI module's event index with the state manager. */
public final class a {
    /**
     * Keys are the classes that receive events and values are their accessor classes. Because the
     * map is static, it is shared by all instances and is built before the first constructor runs.
     */
    private static final Map<Class<?>, Class<?>> accessors = new HashMap<>();

    static {
        // A HashMap keeps one accessor per key, so a class put twice would keep only the later
        // accessor.
        accessors.put(ly.img.android.pesdk.ui.activity.EditorActivity.class, ly.img.android.pesdk.ui.activity.$EditorActivity_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.panels.MenuToolPanel.class, ly.img.android.pesdk.ui.panels.$MenuToolPanel_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.panels.BrushToolPanel.class, ly.img.android.pesdk.ui.panels.$BrushToolPanel_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.panels.FrameToolPanel.class, ly.img.android.pesdk.ui.panels.$FrameToolPanel_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.ToolContainer.class, ly.img.android.pesdk.ui.widgets.$ToolContainer_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.EditorRootView.class, ly.img.android.pesdk.ui.widgets.$EditorRootView_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.ProgressView.class, ly.img.android.pesdk.ui.widgets.$ProgressView_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.BrivaTixTitleBar.class, ly.img.android.pesdk.ui.widgets.$BrivaTixTitleBar_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.buttons.AcceptButton.class, ly.img.android.pesdk.ui.widgets.buttons.$AcceptButton_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton.class, ly.img.android.pesdk.ui.widgets.buttons.$AcceptTextButton_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.buttons.CancelButton.class, ly.img.android.pesdk.ui.widgets.buttons.$CancelButton_EventAccessor.class);
        accessors.put(ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton.class, ly.img.android.pesdk.ui.widgets.buttons.$CancelTextButton_EventAccessor.class);
    }

    /**
     * Nothing is stored, since the constructor exists only for its effect on the given manager.
     * Constructing the class twice hands over the same map twice.
     */
    public a(StateManager stateManager) {
        stateManager.addAccessorMap(accessors);
    }
}
