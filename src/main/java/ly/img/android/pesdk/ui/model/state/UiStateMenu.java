package ly.img.android.pesdk.ui.model.state;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.Feature;
import ly.img.android.pesdk.annotations.BrivatixEvents;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

/**
 * The editor's tool stack: the ground tool (the main menu) at the bottom and the tools opened on
 * top of it. Opening, accepting and reverting a tool changes the stack and tells the UI through
 * its events; a tool whose licence feature is missing is not opened.
 */
public class UiStateMenu extends BrivatixState {

    @BrivatixEvents
    public static final class Event {
        private static final String CLASS = "UiStateMenu";
        public static final String TOOL_STACK_CHANGED = CLASS + ".TOOL_STACK_CHANGED";
        public static final String ENTER_TOOL = CLASS + ".ENTER_TOOL";
        public static final String LEAVE_TOOL = CLASS + ".LEAVE_TOOL";
        public static final String LEAVE_AND_REVERT_TOOL = CLASS + ".LEAVE_AND_REVERT_TOOL";
        public static final String ENTER_GROUND = CLASS + ".ENTER_GROUND";
        public static final String ACCEPT_CLICKED = CLASS + ".ACCEPT_CLICKED";
        public static final String CANCEL_CLICKED = CLASS + ".CANCEL_CLICKED";
        public static final String CLOSE_CLICKED = CLASS + ".CLOSE_CLICKED";
        public static final String SAVE_CLICKED = CLASS + ".SAVE_CLICKED";

        private Event() {
        }
    }

    /** The panels the editor has, by the TOOL_ID each declares; those not in the build are skipped. */
    private static final String[] PANEL_CLASSES = {
        "ly.img.android.pesdk.ui.panels.MenuToolPanel",
        "ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel",
        "ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel",
        "ly.img.android.pesdk.ui.panels.BrushToolPanel",
        "ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel",
        "ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel",
        "ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel",
        "ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel",
        "ly.img.android.pesdk.ui.panels.FrameToolPanel",
        "ly.img.android.pesdk.ui.panels.StickerToolPanel",
        "ly.img.android.pesdk.ui.panels.StickerOptionToolPanel",
        "ly.img.android.pesdk.ui.panels.TextDesignInputToolPanel",
        "ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel",
        "ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel",
        "ly.img.android.pesdk.ui.panels.TransformToolPanel",
        "ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel",
        "ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel",
        "ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel",
        "ly.img.android.pesdk.ui.panels.VideoTrimToolPanel",
        "ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel",
    };

    private static LinkedHashMap<String, Class<? extends AbstractToolPanel>> panels = null;

    /** The licence features of the tools whose panels name none themselves, by panel class (subclasses included). */
    private static final Map<String, Feature> TOOL_FEATURES = new HashMap<>();

    static {
        TOOL_FEATURES.put("ly.img.android.pesdk.ui.panels.StickerToolPanel", Feature.STICKER);
        TOOL_FEATURES.put("ly.img.android.pesdk.ui.panels.ColorOptionStickerToolPanel", Feature.STICKER);
        TOOL_FEATURES.put("ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel", Feature.TEXT_DESIGN);
    }

    /**
     * The feature the panel's tool needs by the table above. The sprite duration tool needs the one
     * of the sprite whose time it sets (a sticker's while none is selected).
     */
    @Nullable
    public static Feature featureOf(@NonNull AbstractToolPanel panel) {
        for (Class<?> type = panel.getClass(); type != null; type = type.getSuperclass()) {
            Feature feature = TOOL_FEATURES.get(type.getName());
            if (feature != null) {
                return feature;
            }
        }
        if (panel instanceof SpriteDurationToolPanel) {
            AbsLayerSettings selected = panel.getStateHandler().getSettingsModel(LayerListSettings.class).getSelected();
            return selected instanceof SpriteLayerSettings ? ((SpriteLayerSettings) selected).getFeature() : Feature.STICKER;
        }
        return null;
    }

    /** The tool ids the editor knows, in the order above, with their panel classes. */
    @NonNull
    public static synchronized LinkedHashMap<String, Class<? extends AbstractToolPanel>> getPanels() {
        if (panels == null) {
            panels = new LinkedHashMap<>();
            for (String name : PANEL_CLASSES) {
                try {
                    Class<? extends AbstractToolPanel> panelClass = Class.forName(name).asSubclass(AbstractToolPanel.class);
                    panels.put((String) panelClass.getField("TOOL_ID").get(null), panelClass);
                } catch (ReflectiveOperationException e) {
                    Log.w("BRIVATIX", "Tool panel " + name + " is not there");
                }
            }
        }
        return panels;
    }

    /** An entry of the tool stack. */
    public static final class PanelData {
        private final String id;
        private final AbstractToolPanel panel;

        PanelData(String id, AbstractToolPanel panel) {
            this.id = id;
            this.panel = panel;
        }

        public String getId() {
            return id;
        }

        public AbstractToolPanel getPanel() {
            return panel;
        }
    }

    public static final String GROUND_TOOL_ID = "brivatix_tool_main_menu";

    private final List<PanelData> toolStack = new ArrayList<>();
    @Nullable
    private String singleToolId = null;

    @NonNull
    public String getGroundToolId() {
        return GROUND_TOOL_ID;
    }

    /** The tool the editor opens at once (and closes with) instead of the main menu, or null. */
    @Nullable
    public String getSingleToolId() {
        return singleToolId;
    }

    public void setSingleToolId(@Nullable String singleToolId) {
        this.singleToolId = singleToolId;
    }

    @Nullable
    public synchronized PanelData getCurrentPanelData() {
        return toolStack.isEmpty() ? null : toolStack.get(toolStack.size() - 1);
    }

    @Nullable
    public AbstractToolPanel getCurrentTool() {
        PanelData data = getCurrentPanelData();
        return data != null ? data.panel : null;
    }

    /** The panels of the stack, ground first. */
    @NonNull
    public synchronized List<AbstractToolPanel> getToolStack() {
        List<AbstractToolPanel> result = new ArrayList<>();
        for (PanelData data : toolStack) result.add(data.panel);
        return result;
    }

    @Nullable
    private AbstractToolPanel createPanel(String toolId) {
        Class<? extends AbstractToolPanel> panelClass = getPanels().get(toolId);
        if (panelClass == null) {
            Log.e("BRIVATIX", "No tool panel " + toolId);
            return null;
        }
        try {
            AbstractToolPanel panel = panelClass.getConstructor(StateHandler.class).newInstance(getStateHandler());
            Feature feature = panel.feature();
            if (feature != null && !hasFeature(feature)) {
                Log.e("BRIVATIX", "The licence does not hold the feature " + feature + " of " + toolId);
                return null;
            }
            return panel;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Tool panel " + toolId + " can not be made", e);
        }
    }

    /** Shows the main menu: the ground tool is opened, or every tool above it is accepted. */
    @MainThread
    public void openMainMenu() {
        boolean empty;
        synchronized (this) {
            empty = toolStack.isEmpty();
        }
        if (empty) {
            AbstractToolPanel ground = createPanel(GROUND_TOOL_ID);
            if (ground != null) {
                synchronized (this) {
                    toolStack.add(new PanelData(GROUND_TOOL_ID, ground));
                }
                dispatchEvent(Event.TOOL_STACK_CHANGED);
                dispatchEvent(Event.ENTER_GROUND);
            }
        } else {
            while (toolStack.size() > 1 && goBackwards(false)) {
                // every tool above the ground is accepted
            }
        }
    }

    /** Opens the tool on top of the stack; true if it is open now. */
    @MainThread
    public boolean openSubTool(@NonNull String toolId) {
        PanelData current = getCurrentPanelData();
        if (current != null && current.id.equals(toolId)) {
            return true;
        }
        AbstractToolPanel panel = createPanel(toolId);
        if (panel == null) {
            return false;
        }
        synchronized (this) {
            toolStack.add(new PanelData(toolId, panel));
        }
        dispatchEvent(Event.ENTER_TOOL);
        dispatchEvent(Event.TOOL_STACK_CHANGED);
        return true;
    }

    /**
     * Closes the current tool, keeping its changes or reverting them; the ground tool stays. A tool
     * that can't be left now is told so instead. True if the tool was closed.
     */
    @MainThread
    public boolean goBackwards(boolean revert) {
        PanelData current;
        synchronized (this) {
            if (toolStack.size() <= 1) {
                return false;
            }
            current = toolStack.get(toolStack.size() - 1);
        }
        if (!current.panel.canDetach()) {
            current.panel.onDetachPrevented(revert);
            return false;
        }
        synchronized (this) {
            toolStack.remove(current);
        }
        current.panel.leave(revert);
        dispatchEvent(revert ? Event.LEAVE_AND_REVERT_TOOL : Event.LEAVE_TOOL);
        dispatchEvent(Event.TOOL_STACK_CHANGED);
        if (toolStack.size() == 1) {
            dispatchEvent(Event.ENTER_GROUND);
        }
        return true;
    }

    public void notifyAcceptClicked() {
        dispatchEvent(Event.ACCEPT_CLICKED);
    }

    public void notifyCancelClicked() {
        dispatchEvent(Event.CANCEL_CLICKED);
    }

    public void notifyCloseClicked() {
        dispatchEvent(Event.CLOSE_CLICKED);
    }

    public void notifySaveClicked() {
        dispatchEvent(Event.SAVE_CLICKED);
    }
}
