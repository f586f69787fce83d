/*
 * Routes editor events to a MenuToolPanel: every key is placed in the main-thread map, while the
 * synchrony and worker maps stay empty. Each public static entry point forwards to a private
 * do-method that casts the raw object to MenuToolPanel and calls one panel method, most often
 * onMenuChanged. The init call leads to dispatchMenuInitCalls, which asks the event set which keys
 * it already reports through hasInitCall and hands the matching panel updates to the main thread.
 * Quick option visibility changes in two steps: scheduleQuickOptionUpdate registers a timeout with
 * the shared dispatcher, and changeQuickOptionVisibility2 is the entry that performs the update
 * with UiStateMenu.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.TimeOutDispatcher;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $MenuToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * One static instance passed to every setTimeOut call in this class, so all MenuToolPanel
     * objects schedule through the same callback object.
     */
    static final EventSetInterface.TimeOutCallback changeQuickOptionVisibility = new TimeOutDispatcher(6);

    /**
     * Never filled, so getSynchronyCalls always returns an empty map for this panel.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    /**
     * Filled once by the static block; as a TreeMap it is ordered by key string, not by insertion
     * order.
     */
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    /**
     * Never filled, so no event for this panel is routed to the worker map.
     */
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    /**
     * Returned by getInitCall; unlike the maps it is not final.
     */
    private static Call initCall = new MenuStickerEventCall(3);


    static {
        // Keys have the form "Class.EVENT", and an event is routed to this panel only if its key
        // is present here. The strings must match those tested in doDispatchMenuInitCalls, or an
        // event would be handled when it fires but not replayed at init, or the reverse.
        mainThreadCalls.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", new MenuStickerEventCall(4));
        mainThreadCalls.put("BackgroundRemovalState.IS_SUPPORTED", new MenuStickerEventCall(5));
        mainThreadCalls.put("BackgroundRemovalState.IS_UNSUPPORTED", new MenuStickerEventCall(6));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new MenuStickerEventCall(7));
        mainThreadCalls.put("HistoryState.REDO", new MenuStickerEventCall(8));
        mainThreadCalls.put("HistoryState.UNDO", new MenuStickerEventCall(9));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", new MenuStickerEventCall(10));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new MenuStickerEventCall(0));
        mainThreadCalls.put("VideoState.VIDEO_START", new MenuStickerEventCall(1));
        mainThreadCalls.put("VideoState.VIDEO_STOP", new MenuStickerEventCall(2));
    }

    /**
     * Public so a Call can reach the private handler; the arguments are passed on unchanged, and
     * the same holds for every entry point below.
     */
    public static void onHistoryRedo(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnHistoryRedo(esi, objectRaw, revert);
    }


    /**
     * The only entry point here without a revert parameter.
     */
    public static void changeQuickOptionVisibility2(EventSetInterface esi, Object objectRaw) {
        doChangeQuickOptionVisibility2(esi, objectRaw);
    }


    public static void onVideoStart(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnVideoStart(esi, objectRaw, revert);
    }


    public static void onMuteStateChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnMuteStateChanged(esi, objectRaw, revert);
    }


    public static void onRemoveBackground(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnRemoveBackground(esi, objectRaw, revert);
    }


    public static void onHistoryUndo(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnHistoryUndo(esi, objectRaw, revert);
    }


    public static void onVideoStop(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnVideoStop(esi, objectRaw, revert);
    }


    public static void onBackgroundRemovalAvailableCall(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnBackgroundRemovalAvailableCall(esi, objectRaw, revert);
    }


    public static void scheduleQuickOptionUpdate(EventSetInterface esi, Object objectRaw, boolean revert) {
        doScheduleQuickOptionUpdate(esi, objectRaw, revert);
    }


    public static void onBackgroundRemovalUnavailableCall(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnBackgroundRemovalUnavailableCall(esi, objectRaw, revert);
    }


    public static void onHistoryCreated(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnHistoryCreated(esi, objectRaw, revert);
    }


    /**
     * Entry point reached through the init call; it performs no work of its own beyond forwarding.
     */
    public static void dispatchMenuInitCalls(EventSetInterface esi, Object objectRaw, boolean revert) {
        doDispatchMenuInitCalls(esi, objectRaw, revert);
    }

    /**
     * Takes no revert flag, so it never skips. It reads UiStateMenu when it runs, not when the
     * update was scheduled.
     */
    private static void doChangeQuickOptionVisibility2(EventSetInterface esi, Object objectRaw) {
        // The cast throws ClassCastException if objectRaw is not a MenuToolPanel; every handler in
        // this class casts the same way.
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.changeQuickOptionVisibility(esi.getStateModel(UiStateMenu.class));
    }

    /**
     * revert is read by none of the onMenuChanged handlers, so the panel refreshes in the same way
     * whether or not the change is being reverted.
     */
    private static void doOnRemoveBackground(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onMenuChanged();
    }

    private static void doOnVideoStop(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onMenuChanged();
    }

    /**
     * Tests four independent groups, and each group posts at most one runnable. For example, if
     * both HistoryState.UNDO and VideoState.VIDEO_START are init calls, the || stops at UNDO and
     * onMenuChanged is posted once, not twice.
     */
    private static void doDispatchMenuInitCalls(final EventSetInterface esi, Object objectRaw, boolean revert) {
        // Declared final, like esi, so the anonymous runnables below can capture it.
        final MenuToolPanel object = (MenuToolPanel) objectRaw;
        // IS_SUPPORTED and IS_UNSUPPORTED are tested separately, so if both are reported, both
        // runnables are handed to runOnMainThread, the available one first.
        if (esi.hasInitCall("BackgroundRemovalState.IS_SUPPORTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onBackgroundRemovalAvailable();
                }
            });
        }
        if (esi.hasInitCall("BackgroundRemovalState.IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onBackgroundRemovalUnavailable();
                }
            });
        }
        // Unlike the live event path, this calls changeQuickOptionVisibility directly with no
        // timeout. UiStateMenu is fetched inside run, so it is read when the runnable executes.
        if (esi.hasInitCall("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.changeQuickOptionVisibility(esi.getStateModel(UiStateMenu.class));
                }
            });
        }
        // These seven keys are the map's entries other than UiStateMenu.TOOL_STACK_CHANGED and the
        // two BackgroundRemovalState keys; adding an onMenuChanged key to the map without adding
        // it here leaves it out of the init replay.
        if (esi.hasInitCall("HistoryState.UNDO") || esi.hasInitCall("HistoryState.REDO") || esi.hasInitCall("HistoryState.HISTORY_CREATED") || esi.hasInitCall("TrimSettings.MUTE_STATE") || esi.hasInitCall("VideoState.VIDEO_START") || esi.hasInitCall("VideoState.VIDEO_STOP") || esi.hasInitCall("BackgroundRemovalSettings.REMOVE_BACKGROUND")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onMenuChanged();
                }
            });
        }
    }

    /**
     * Calls the panel directly on the caller's thread, with no runOnMainThread wrapper and no
     * revert check.
     */
    private static void doOnBackgroundRemovalAvailableCall(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onBackgroundRemovalAvailable();
    }

    private static void doOnBackgroundRemovalUnavailableCall(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onBackgroundRemovalUnavailable();
    }

    private static void doOnHistoryCreated(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onMenuChanged();
    }

    private static void doOnHistoryRedo(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onMenuChanged();
    }

    private static void doOnHistoryUndo(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onMenuChanged();
    }

    private static void doOnMuteStateChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onMenuChanged();
    }

    /**
     * Does nothing while revert is true. Otherwise it hands setTimeOut a delay of 30 with the
     * shared dispatcher rather than updating at once.
     */
    private static void doScheduleQuickOptionUpdate(EventSetInterface esi, Object objectRaw, boolean revert) {
        // The cast comes before the revert test, so a wrong object type throws even when revert is
        // true.
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        if (revert) {
            return;
        }
        // The panel instance is passed as the target together with the shared callback, instead of
        // the panel being updated here.
        esi.setTimeOut(30, object, changeQuickOptionVisibility);
    }

    private static void doOnVideoStart(EventSetInterface esi, Object objectRaw, boolean revert) {
        MenuToolPanel object = (MenuToolPanel) objectRaw;
        object.onMenuChanged();
    }


    /**
     * Each getter returns the static field itself, so all instances of this accessor share one set
     * of maps and one init call.
     */
    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }


}
