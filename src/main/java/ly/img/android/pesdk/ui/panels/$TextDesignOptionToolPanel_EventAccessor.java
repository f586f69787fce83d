/*
 * Routes editor events by name to a TextDesignOptionToolPanel, following the same pattern as the
 * sticker accessor but with its own set of events. The static block maps event-name strings to
 * call objects in synchrony and main-thread TreeMaps and sets a single init call, which the
 * getters expose to the event system. Each public call* method casts the Object argument to
 * TextDesignOptionToolPanel and forwards to a private apply* method. The quick-option visibility
 * change and the touch-end history save are deferred through two shared TimeOutDispatcher
 * callbacks. applyInitCalls replays handlers for event names already flagged, running updateConfig
 * directly and posting the other handlers to the main thread.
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

public class $TextDesignOptionToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * Shared callback armed by applyScheduleSaveHistory and by the touch-end branch of
     * applyInitCalls.
     */
    private static final EventSetInterface.TimeOutCallback saveHistoryOnTouchEnd = new TimeOutDispatcher(9);
    /**
     * Armed only by applyScheduleQuickOptionVisibility, and only when revert is false.
     */
    static final EventSetInterface.TimeOutCallback changeQuickOptionVisibility = new TimeOutDispatcher(10);
    private static final TreeMap<String, EventAccessorInterface.Call> synchronyCalls = new TreeMap<String, EventAccessorInterface.Call>();
    private static final TreeMap<String, EventAccessorInterface.Call> mainThreadCalls;
    private static final TreeMap<String, EventAccessorInterface.Call> workerThreadCalls;
    private static EventAccessorInterface.Call initCall;

    static {
        // Touch end, colour and config are synchrony events. In applyInitCalls, COLOR and CONFIG
        // lead to an updateConfig call made on the calling thread rather than posted.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new TextTransformEventCall(4));
        synchronyCalls.put("TextDesignLayerSettings.COLOR", new TextTransformEventCall(5));
        synchronyCalls.put("TextDesignLayerSettings.CONFIG", new TextTransformEventCall(6));
        mainThreadCalls = new TreeMap<String, EventAccessorInterface.Call>();
        // LAYER_DOUBLE_TAPPED is registered only here, and applyInitCalls does not test for it.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", new TextTransformEventCall(7));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new TextTransformEventCall(8));
        mainThreadCalls.put("HistoryState.REDO", new MenuStickerEventCall(28));
        mainThreadCalls.put("HistoryState.UNDO", new MenuStickerEventCall(29));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new TextTransformEventCall(0));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new TextTransformEventCall(1));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new TextTransformEventCall(2));
        // Created empty and never filled, so getWorkerThreadCalls returns an empty map.
        workerThreadCalls = new TreeMap<String, EventAccessorInterface.Call>();
        initCall = new TextTransformEventCall(3);
    }

    /**
     * callHistoryChanged, callHistoryChangedAlt and callHistoryChangedRefresh all reach
     * onHistoryChanged with the current HistoryState, and none of them refreshes anything else.
     */
    public static void callHistoryChanged(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyHistoryChanged(eventSetInterface, object, revert);
    }

    public static void callHistoryChangedAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyHistoryChangedAlt(eventSetInterface, object, revert);
    }

    public static void callScheduleSaveHistory(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyScheduleSaveHistory(eventSetInterface, object, revert);
    }

    public static void callHistoryChangedRefresh(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyHistoryChangedRefresh(eventSetInterface, object, revert);
    }

    /**
     * Forwards to onDoubleTapped and ignores the revert flag.
     */
    public static void callDoubleTap(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyDoubleTap(eventSetInterface, object, revert);
    }

    public static void callQuickOptionVisibility(EventSetInterface eventSetInterface, Object object) {
        applyQuickOptionVisibility(eventSetInterface, object);
    }

    /**
     * callLayerOrderChange and callLayerOrderChangeAlt both reach onLayerOrderChange.
     */
    public static void callLayerOrderChange(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyLayerOrderChange(eventSetInterface, object, revert);
    }

    public static void callSaveHistoryOnTouchEnd(EventSetInterface eventSetInterface, Object object) {
        applySaveHistoryOnTouchEnd(eventSetInterface, object);
    }

    public static void callInitCalls(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyInitCalls(eventSetInterface, object, revert);
    }

    /**
     * callConfigUpdate and callConfigUpdateAlt both reach updateConfig.
     */
    public static void callConfigUpdate(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyConfigUpdate(eventSetInterface, object, revert);
    }

    public static void callLayerOrderChangeAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyLayerOrderChangeAlt(eventSetInterface, object, revert);
    }

    public static void callConfigUpdateAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyConfigUpdateAlt(eventSetInterface, object, revert);
    }

    /**
     * Takes no revert flag, matching the two-argument timeout entry points. UiStateMenu is read
     * when this runs.
     */
    private static void applySaveHistoryOnTouchEnd(EventSetInterface eventSetInterface, Object object) {
        ((TextDesignOptionToolPanel) object).saveHistoryOnTouchEnd(eventSetInterface.<UiStateMenu>getStateModel(UiStateMenu.class));
    }

    /**
     * Immediate counterpart of applyScheduleQuickOptionVisibility, which defers the same panel
     * method through the changeQuickOptionVisibility timeout.
     */
    private static void applyQuickOptionVisibility(EventSetInterface eventSetInterface, Object object) {
        ((TextDesignOptionToolPanel) object).changeQuickOptionVisibility(eventSetInterface.<UiStateMenu>getStateModel(UiStateMenu.class));
    }

    private static void applyScheduleQuickOptionVisibility(EventSetInterface eventSetInterface, Object object, boolean revert) {
        // Undo and redo triggers never schedule the visibility change; only other calls arm the
        // timeout.
        if (revert) {
            // For example, a call driven by UNDO has revert set to true, so it arms nothing and
            // leaves any timeout set earlier untouched.
            return;
        }
        eventSetInterface.setTimeOut(30, (TextDesignOptionToolPanel) object, changeQuickOptionVisibility);
    }

    private static void applyInitCalls(EventSetInterface eventSetInterface, Object object, boolean revert) {
        // The anonymous Runnables below capture this local and eventSetInterface, so both must
        // stay effectively final.
        final TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel) object;
        // The touch-end history save is deferred through the shared timeout instead of running
        // here.
        if (eventSetInterface.hasInitCall("EditorShowState.LAYER_TOUCH_END")) {
            eventSetInterface.setTimeOut(30, panel, saveHistoryOnTouchEnd);
        }
        // Either flag leads to one updateConfig, called directly on the current thread rather than
        // posted, unlike the blocks below.
        if (eventSetInterface.hasInitCall("TextDesignLayerSettings.CONFIG") || eventSetInterface.hasInitCall("TextDesignLayerSettings.COLOR")) {
            panel.updateConfig();
        }
        // All three history events collapse into one posted onHistoryChanged. Unlike the sticker
        // accessor, no seek-bar refresh follows it.
        if (eventSetInterface.hasInitCall("HistoryState.UNDO") || eventSetInterface.hasInitCall("HistoryState.REDO") || eventSetInterface.hasInitCall("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.onHistoryChanged(eventSetInterface.getStateModel(HistoryState.class));
                }
            });
        }
        // Either layer-list event posts one onLayerOrderChange.
        if (eventSetInterface.hasInitCall("LayerListSettings.LAYER_LIST") || eventSetInterface.hasInitCall("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.onLayerOrderChange();
                }
            });
        }
        // Posts changeQuickOptionVisibility directly instead of arming the
        // changeQuickOptionVisibility timeout.
        if (eventSetInterface.hasInitCall("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    panel.changeQuickOptionVisibility(eventSetInterface.getStateModel(UiStateMenu.class));
                }
            });
        }
    }

    /**
     * Uses the same timeout callback as the touch-end branch of applyInitCalls.
     */
    private static void applyScheduleSaveHistory(EventSetInterface eventSetInterface, Object object, boolean revert) {
        eventSetInterface.setTimeOut(30, (TextDesignOptionToolPanel) object, saveHistoryOnTouchEnd);
    }

    private static void applyConfigUpdateAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).updateConfig();
    }

    private static void applyConfigUpdate(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).updateConfig();
    }

    private static void applyDoubleTap(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).onDoubleTapped();
    }

    private static void applyHistoryChangedAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).onHistoryChanged(eventSetInterface.<HistoryState>getStateModel(HistoryState.class));
    }

    private static void applyHistoryChanged(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).onHistoryChanged(eventSetInterface.<HistoryState>getStateModel(HistoryState.class));
    }

    private static void applyHistoryChangedRefresh(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).onHistoryChanged(eventSetInterface.<HistoryState>getStateModel(HistoryState.class));
    }

    private static void applyLayerOrderChangeAlt(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).onLayerOrderChange();
    }

    private static void applyLayerOrderChange(EventSetInterface eventSetInterface, Object object, boolean revert) {
        ((TextDesignOptionToolPanel) object).onLayerOrderChange();
    }

    /**
     * This is the only caller of applyScheduleQuickOptionVisibility. It passes the revert flag
     * through, because that method depends on the flag.
     */
    public static void callScheduleQuickOptionVisibility(EventSetInterface eventSetInterface, Object object, boolean revert) {
        applyScheduleQuickOptionVisibility(eventSetInterface, object, revert);
    }

    @Override
    @NonNull
    public EventAccessorInterface.Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, EventAccessorInterface.Call> getMainThreadCalls() {
        // Returns the static map itself, which all accessor instances share.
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
