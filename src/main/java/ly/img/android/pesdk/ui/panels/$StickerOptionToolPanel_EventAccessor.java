/*
 * Routes editor events by name to a StickerOptionToolPanel. The static block fills TreeMaps from
 * event-name strings to call objects and sets one init call, and the interface getters hand these
 * to the event system. Each public static call* method is an entry point that casts the Object
 * argument to StickerOptionToolPanel and forwards to a private apply* method, which invokes the
 * panel. Two shared TimeOutDispatcher callbacks let several events feed one deferred quick-option
 * or history-save step through setTimeOut. At init, applyInitCalls checks which event names are
 * already flagged and replays the matching handlers, posting most of them to the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.TimeOutDispatcher;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $StickerOptionToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * One instance shared by every panel and passed to setTimeOut by
     * applyScheduleQuickOptionVisibility. Unlike the history-save callback below, it has package
     * access rather than private.
     */
    static final EventSetInterface.TimeOutCallback changeQuickOptionVisibility = new TimeOutDispatcher(7);
    /**
     * Armed by applyScheduleSaveHistory, applyScheduleSaveHistoryDelayed and the touch-end branch
     * of applyInitCalls, so all three schedule the same callback.
     */
    private static final EventSetInterface.TimeOutCallback saveHistoryOnTouchEnd = new TimeOutDispatcher(8);
    /**
     * Returned by getSynchronyCalls. A TreeMap keeps the event-name keys sorted and unique, so a
     * second put with the same name would replace the earlier call.
     */
    private static final TreeMap<String, EventAccessorInterface.Call> synchronyCalls = new TreeMap<String, EventAccessorInterface.Call>();
    private static final TreeMap<String, EventAccessorInterface.Call> mainThreadCalls;
    private static final TreeMap<String, EventAccessorInterface.Call> workerThreadCalls;
    private static EventAccessorInterface.Call initCall;

    static {
        // Touch end and layer reselection are both registered here, and applyInitCalls treats them
        // as one trigger for the deferred history save.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new MenuStickerEventCall(25));
        synchronyCalls.put("LayerListSettings.RESELECTED_LAYER", new MenuStickerEventCall(11));
        // Every event name put in this map or in synchronyCalls is also tested by hasInitCall in
        // applyInitCalls, so each one has a replay branch at init.
        mainThreadCalls = new TreeMap<String, EventAccessorInterface.Call>();
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new MenuStickerEventCall(12));
        mainThreadCalls.put("HistoryState.REDO", new MenuStickerEventCall(13));
        mainThreadCalls.put("HistoryState.UNDO", new MenuStickerEventCall(14));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", new MenuStickerEventCall(15));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", new MenuStickerEventCall(16));
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", new MenuStickerEventCall(17));
        mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND", new MenuStickerEventCall(18));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR", new MenuStickerEventCall(19));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR", new MenuStickerEventCall(20));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new MenuStickerEventCall(21));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new MenuStickerEventCall(22));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new MenuStickerEventCall(23));
        // Created empty and never filled, so getWorkerThreadCalls returns an empty map.
        workerThreadCalls = new TreeMap<String, EventAccessorInterface.Call>();
        // Kept apart from the maps and returned by getInitCall, not keyed by any event name.
        initCall = new MenuStickerEventCall(24);
    }

    /**
     * The public call* methods only forward to the private apply* methods. The boolean says
     * whether the event came from an undo or redo; most handlers here ignore it.
     */
    public static void callBackgroundRemovalToggle(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyBackgroundRemovalToggle(eventSetInterface, object, revert);
    }

    public static void callScheduleQuickOptionVisibility(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyScheduleQuickOptionVisibility(eventSetInterface, object, revert);
    }

    public static void callInitCalls(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyInitCalls(eventSetInterface, object, revert);
    }

    /**
     * Reaches onHistoryChanged and then updateSeekBarView. callHistoryAndRefresh performs the same
     * two steps.
     */
    public static void callHistoryAndSeekBar(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyHistoryAndSeekBar(eventSetInterface, object, revert);
    }

    public static void callLayerOrderChange(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyLayerOrderChange(eventSetInterface, object, revert);
    }

    /**
     * Reaches onHistoryChanged alone, without refreshing the seek bar.
     */
    public static void callHistoryChanged(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyHistoryChanged(eventSetInterface, object, revert);
    }

    /**
     * callScheduleSaveHistory and callScheduleSaveHistoryDelayed both arm saveHistoryOnTouchEnd
     * with the same timeout value of 30, so they behave alike.
     */
    public static void callScheduleSaveHistory(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyScheduleSaveHistory(eventSetInterface, object, revert);
    }

    /**
     * callBackgroundRemovalStatusAlt and callBackgroundRemovalStatus both end in
     * onBackgroundRemovalStatusChanged.
     */
    public static void callBackgroundRemovalStatusAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyBackgroundRemovalStatusAlt(eventSetInterface, object, revert);
    }

    /**
     * callColorUpdate and callColorRefresh both end in updateColor.
     */
    public static void callColorUpdate(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyColorUpdate(eventSetInterface, object, revert);
    }

    public static void callHistoryAndRefresh(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyHistoryAndRefresh(eventSetInterface, object, revert);
    }

    public static void callBackgroundRemovalStatus(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyBackgroundRemovalStatus(eventSetInterface, object, revert);
    }

    public static void callScheduleSaveHistoryDelayed(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyScheduleSaveHistoryDelayed(eventSetInterface, object, revert);
    }

    /**
     * Takes no revert flag, matching the two-argument entry points callQuickOptionVisibility and
     * callSaveHistoryOnTouchEnd. UiStateMenu is read when this runs, not when the timeout was set.
     */
    private static void applyQuickOptionVisibility(EventSetInterface eventSetInterface, Object object) {
        ((StickerOptionToolPanel) object).changeQuickOptionVisibility(eventSetInterface.<UiStateMenu>getStateModel(UiStateMenu.class));
    }

    /**
     * Runs the panel's history save with the UiStateMenu model that is current when the timeout
     * fires.
     */
    private static void applySaveHistoryOnTouchEnd(EventSetInterface eventSetInterface, Object object) {
        ((StickerOptionToolPanel) object).saveHistoryOnTouchEnd(eventSetInterface.<UiStateMenu>getStateModel(UiStateMenu.class));
    }

    private static void applyBackgroundRemovalToggle(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).onBackgroundRemovalToggle();
    }

    private static void applyColorRefresh(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).updateColor();
    }

    private static void applyColorUpdate(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).updateColor();
    }

    private static void applyLayerOrderChange(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).onLayerOrderChange();
    }

    private static void applyLayerOrderChangeAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).onLayerOrderChange();
    }

    private static void applyScheduleQuickOptionVisibility(EventSetInterface eventSetInterface, Object object, boolean revert) {
        // Defers the visibility change through the shared dispatcher instead of calling it
        // directly. Unlike the text-design panel, this also runs when called from an undo or
        // redo.
        eventSetInterface.setTimeOut(30, (StickerOptionToolPanel) object, changeQuickOptionVisibility);
    }

    private static void applyInitCalls(EventSetInterface eventSetInterface, Object object, boolean revert) {
        // The anonymous Runnables below capture this local and eventSetInterface, so both must
        // stay effectively final.
        final StickerOptionToolPanel panel = (StickerOptionToolPanel) object;
        // Each block joins its event names with ||, which stops at the first hit, so a block
        // queues its handler at most once. For example, if both BG_REMOVAL_SUPPORTED and
        // BG_REMOVAL_UNSUPPORTED are flagged, onBackgroundRemovalStatusChanged is posted a single
        // time.
        if (eventSetInterface.hasInitCall("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED") || eventSetInterface.hasInitCall("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")) {
            // Posted through ThreadUtils.runOnMainThread, which matches the mainThreadCalls map
            // where these events are registered.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.onBackgroundRemovalStatusChanged();
                }
            });
        }
        if (eventSetInterface.hasInitCall("ImageStickerLayerSettings.REMOVE_BACKGROUND")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.onBackgroundRemovalToggle();
                }
            });
        }
        // UNDO, REDO and HISTORY_CREATED together lead to one onHistoryChanged. HistoryState is
        // fetched inside run, so the panel sees the model as it is when the Runnable executes.
        if (eventSetInterface.hasInitCall("HistoryState.UNDO") || eventSetInterface.hasInitCall("HistoryState.REDO") || eventSetInterface.hasInitCall("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.onHistoryChanged(eventSetInterface.getStateModel(HistoryState.class));
                }
            });
        }
        if (eventSetInterface.hasInitCall("LayerListSettings.LAYER_LIST") || eventSetInterface.hasInitCall("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.onLayerOrderChange();
                }
            });
        }
        // Calls changeQuickOptionVisibility directly instead of going through the timeout that
        // applyScheduleQuickOptionVisibility uses.
        if (eventSetInterface.hasInitCall("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.changeQuickOptionVisibility(eventSetInterface.getStateModel(UiStateMenu.class));
                }
            });
        }
        // Only UNDO and REDO refresh the seek bar, and HISTORY_CREATED alone does not. With REDO
        // flagged, this block and the history block above both run, so onHistoryChanged and
        // updateSeekBarView are each posted once.
        if (eventSetInterface.hasInitCall("HistoryState.REDO") || eventSetInterface.hasInitCall("HistoryState.UNDO")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.updateSeekBarView();
                }
            });
        }
        if (eventSetInterface.hasInitCall("ImageStickerLayerSettings.CONFIG")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.onConfigChange();
                }
            });
        }
        // Either sprite colour event leads to one posted updateColor.
        if (eventSetInterface.hasInitCall("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR") || eventSetInterface.hasInitCall("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.updateColor();
                }
            });
        }
        // Unlike the blocks above, this case is not posted to the main thread. It arms the shared
        // saveHistoryOnTouchEnd timeout, just as applyScheduleSaveHistory does.
        if (eventSetInterface.hasInitCall("EditorShowState.LAYER_TOUCH_END") || eventSetInterface.hasInitCall("LayerListSettings.RESELECTED_LAYER")) {
            eventSetInterface.setTimeOut(30, panel, saveHistoryOnTouchEnd);
        }
    }

    private static void applyScheduleSaveHistory(EventSetInterface eventSetInterface, Object object, boolean revert) {
        eventSetInterface.setTimeOut(30, (StickerOptionToolPanel) object, saveHistoryOnTouchEnd);
    }

    private static void applyScheduleSaveHistoryDelayed(EventSetInterface eventSetInterface, Object object, boolean revert) {
        eventSetInterface.setTimeOut(30, (StickerOptionToolPanel) object, saveHistoryOnTouchEnd);
    }

    private static void applyHistoryChanged(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).onHistoryChanged(eventSetInterface.<HistoryState>getStateModel(HistoryState.class));
    }

    private static void applyHistoryAndSeekBar(EventSetInterface eventSetInterface, Object object, boolean revert) {
        final StickerOptionToolPanel panel = (StickerOptionToolPanel) object;
        // History is applied before the seek bar is refreshed, the same order in which
        // applyInitCalls posts these two steps when REDO or UNDO is flagged.
        panel.onHistoryChanged(eventSetInterface.getStateModel(HistoryState.class));
        panel.updateSeekBarView();
    }

    private static void applyHistoryAndRefresh(EventSetInterface eventSetInterface, Object object, boolean revert) {
        final StickerOptionToolPanel panel = (StickerOptionToolPanel) object;
        // Same two steps, in the same order, as applyHistoryAndSeekBar.
        panel.onHistoryChanged(eventSetInterface.getStateModel(HistoryState.class));
        panel.updateSeekBarView();
    }

    private static void applyBackgroundRemovalStatus(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).onBackgroundRemovalStatusChanged();
    }

    private static void applyBackgroundRemovalStatusAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).onBackgroundRemovalStatusChanged();
    }

    private static void applyConfigChange(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((StickerOptionToolPanel) object).onConfigChange();
    }

    public static void callQuickOptionVisibility(EventSetInterface eventSetInterface, Object object) {
        applyQuickOptionVisibility(eventSetInterface, object);
    }

    public static void callColorRefresh(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyColorRefresh(eventSetInterface, object, revert);
    }

    public static void callConfigChange(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyConfigChange(eventSetInterface, object, revert);
    }

    public static void callLayerOrderChangeAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyLayerOrderChangeAlt(eventSetInterface, object, revert);
    }

    public static void callSaveHistoryOnTouchEnd(EventSetInterface eventSetInterface, Object object) {
        applySaveHistoryOnTouchEnd(eventSetInterface, object);
    }

    @Override
    @NonNull
    public EventAccessorInterface.Call getInitCall() {
        // The same static instance is returned for every accessor object.
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, EventAccessorInterface.Call> getMainThreadCalls() {
        // Returns the static map itself rather than a copy, so all accessor instances share it and
        // a change made through the returned Map affects every one of them.
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessorInterface.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessorInterface.Call> getWorkerThreadCalls() {
        // Always empty for this panel.
        return workerThreadCalls;
    }
}
