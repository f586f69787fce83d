/*
 * Routes trim, composition, history, video and menu events to a VideoCompositionToolPanel through
 * a four-key synchrony map and a ten-key main-thread map; the worker map stays empty. The handlers
 * fall into three groups: ones that pass HistoryState to onMenuChanged, ones that call
 * updateTimeViews, and ones that defer history creation by registering a timeout with the shared
 * dispatcher. runCreateHistoryEntry is the entry that finally calls createHistoryEntry on the
 * panel. The init path, dispatchHistoryAndTimeUpdates, replays the menu and time-view updates for
 * keys the event set already reports.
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

public class $VideoCompositionToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * A single static callback handed to setTimeOut by all four schedule methods, so every panel
     * and every trigger schedules through the same object.
     */
    private static final EventSetInterface.TimeOutCallback createHistoryEntry = new TimeOutDispatcher(13);

    /**
     * Holds the four keys handled in the synchrony category.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    /**
     * Never filled.
     */
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    /**
     * Returned by getInitCall; unlike the maps it is not final.
     */
    private static Call initCall = new VideoEventCall(3);


    static {
        // TrimSettings.END_TIME and START_TIME are also in the main-thread map, so each of these
        // events has an entry in both maps.
        synchronyCalls.put("TrimSettings.END_TIME", new VideoEventCall(4));
        synchronyCalls.put("TrimSettings.START_TIME", new VideoEventCall(5));
        synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new VideoEventCall(6));
        // VIDEO_START_TIME and VIDEO_LIST_CHANGED appear only in this map and are not tested by
        // doDispatchHistoryAndTimeUpdates, so they are not replayed at init.
        synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", new TextTransformEventCall(22));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new TextTransformEventCall(23));
        mainThreadCalls.put("HistoryState.REDO", new TextTransformEventCall(24));
        mainThreadCalls.put("HistoryState.UNDO", new TextTransformEventCall(25));
        mainThreadCalls.put("TrimSettings.END_TIME", new TextTransformEventCall(26));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", new TextTransformEventCall(27));
        mainThreadCalls.put("TrimSettings.START_TIME", new TextTransformEventCall(28));
        // TOOL_STACK_CHANGED is also missing from the init dispatcher's key lists, so visibility
        // is not restored from it at init.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new TextTransformEventCall(29));
        // PRESENTATION_TIME exists only in this map and in the init dispatcher's time-view group.
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", new VideoEventCall(0));
        mainThreadCalls.put("VideoState.VIDEO_START", new VideoEventCall(1));
        mainThreadCalls.put("VideoState.VIDEO_STOP", new VideoEventCall(2));
    }

    /**
     * Takes no revert flag, so this path never skips creating the history entry.
     */
    public static void runCreateHistoryEntry(EventSetInterface esi, Object objectRaw) {
        doRunCreateHistoryEntry(esi, objectRaw);
    }


    /**
     * Like every entry point below, this forwards its arguments unchanged to the private handler.
     */
    public static void updateTimeViews(EventSetInterface esi, Object objectRaw, boolean revert) {
        doUpdateTimeViews(esi, objectRaw, revert);
    }


    public static void scheduleHistoryEntry(EventSetInterface esi, Object objectRaw, boolean revert) {
        doScheduleHistoryEntry(esi, objectRaw, revert);
    }


    public static void updateVisibility(EventSetInterface esi, Object objectRaw, boolean revert) {
        doUpdateVisibility(esi, objectRaw, revert);
    }


    public static void scheduleHistoryEntryIfChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        doScheduleHistoryEntryIfChanged(esi, objectRaw, revert);
    }


    public static void updateTimeViewsOnChange(EventSetInterface esi, Object objectRaw, boolean revert) {
        doUpdateTimeViewsOnChange(esi, objectRaw, revert);
    }


    public static void notifyHistoryChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        doNotifyHistoryChanged(esi, objectRaw, revert);
    }


    public static void notifyHistoryUpdated(EventSetInterface esi, Object objectRaw, boolean revert) {
        doNotifyHistoryUpdated(esi, objectRaw, revert);
    }


    public static void notifyHistoryCreated(EventSetInterface esi, Object objectRaw, boolean revert) {
        doNotifyHistoryCreated(esi, objectRaw, revert);
    }


    public static void dispatchHistoryAndTimeUpdates(EventSetInterface esi, Object objectRaw, boolean revert) {
        doDispatchHistoryAndTimeUpdates(esi, objectRaw, revert);
    }


    public static void notifyHistoryStateUpdated(EventSetInterface esi, Object objectRaw, boolean revert) {
        doNotifyHistoryStateUpdated(esi, objectRaw, revert);
    }


    public static void scheduleHistoryEntryOnTrim(EventSetInterface esi, Object objectRaw, boolean revert) {
        doScheduleHistoryEntryOnTrim(esi, objectRaw, revert);
    }


    public static void notifyHistoryRedone(EventSetInterface esi, Object objectRaw, boolean revert) {
        doNotifyHistoryRedone(esi, objectRaw, revert);
    }


    public static void updateTimeViewsOnTrim(EventSetInterface esi, Object objectRaw, boolean revert) {
        doUpdateTimeViewsOnTrim(esi, objectRaw, revert);
    }


    public static void scheduleHistoryEntryOnVideo(EventSetInterface esi, Object objectRaw, boolean revert) {
        doScheduleHistoryEntryOnVideo(esi, objectRaw, revert);
    }


    public static void notifyHistoryStateChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        doNotifyHistoryStateChanged(esi, objectRaw, revert);
    }

    /**
     * Calls createHistoryEntry at once, with no revert test and no further delay.
     */
    private static void doRunCreateHistoryEntry(EventSetInterface esi, Object objectRaw) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.createHistoryEntry();
    }

    /**
     * Does nothing while revert is true. Otherwise it asks setTimeOut for createHistoryEntry
     * with a delay of 100. The other three schedule methods repeat this exactly, so a change to
     * the delay must be made in all four.
     */
    private static void doScheduleHistoryEntryIfChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        // Casting before the revert test means a wrong object type throws even when revert is
        // true.
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        if (revert) {
            return;
        }
        esi.setTimeOut(100, object, createHistoryEntry);
    }

    /**
     * Ignores revert; the time views are refreshed either way.
     */
    private static void doUpdateTimeViews(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.updateTimeViews();
    }

    /**
     * Unlike the history paths, this does not defer the work. A visibility update arriving with
     * revert true is dropped outright.
     */
    private static void doUpdateVisibility(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        if (revert) {
            return;
        }
        object.onUpdateVisibility(esi.getStateModel(UiStateMenu.class));
    }

    private static void doUpdateTimeViewsOnTrim(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.updateTimeViews();
    }

    /**
     * HistoryState is fetched from the event set on each call and passed straight to the panel.
     */
    private static void doNotifyHistoryCreated(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.onMenuChanged(esi.getStateModel(HistoryState.class));
    }

    private static void doNotifyHistoryRedone(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.onMenuChanged(esi.getStateModel(HistoryState.class));
    }

    /**
     * Tests two groups and posts at most one runnable per group. For example, if HistoryState.UNDO
     * and TrimSettings.START_TIME are both reported, exactly one onMenuChanged and one
     * updateTimeViews are handed to runOnMainThread, in that order.
     */
    private static void doDispatchHistoryAndTimeUpdates(final EventSetInterface esi, Object objectRaw, boolean revert) {
        final VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        // The six keys share one test; || stops at the first match, so several matches still post
        // a single runnable.
        if (esi.hasInitCall("HistoryState.UNDO") || esi.hasInitCall("HistoryState.REDO") || esi.hasInitCall("HistoryState.HISTORY_CREATED") || esi.hasInitCall("TrimSettings.MUTE_STATE") || esi.hasInitCall("VideoState.VIDEO_START") || esi.hasInitCall("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // getStateModel is called inside run, so the history state is read when the
                    // runnable executes, not when it is posted.
                    object.onMenuChanged(esi.getStateModel(HistoryState.class));
                }
            });
        }
        // Time views are refreshed for the playback position as well as for either trim bound.
        if (esi.hasInitCall("VideoState.PRESENTATION_TIME") || esi.hasInitCall("TrimSettings.START_TIME") || esi.hasInitCall("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.updateTimeViews();
                }
            });
        }
    }

    private static void doScheduleHistoryEntryOnVideo(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        if (revert) {
            return;
        }
        // The same object and the same callback are passed on every call; whether a pending
        // timeout is replaced or another is added is decided by setTimeOut.
        esi.setTimeOut(100, object, createHistoryEntry);
    }

    private static void doScheduleHistoryEntry(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        if (revert) {
            return;
        }
        esi.setTimeOut(100, object, createHistoryEntry);
    }

    private static void doScheduleHistoryEntryOnTrim(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        if (revert) {
            return;
        }
        esi.setTimeOut(100, object, createHistoryEntry);
    }

    /**
     * Does the same as the other notify handlers: reads HistoryState and calls onMenuChanged,
     * ignoring revert.
     */
    private static void doNotifyHistoryStateChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.onMenuChanged(esi.getStateModel(HistoryState.class));
    }

    private static void doNotifyHistoryUpdated(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.onMenuChanged(esi.getStateModel(HistoryState.class));
    }

    private static void doNotifyHistoryChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.onMenuChanged(esi.getStateModel(HistoryState.class));
    }

    /**
     * Matches doUpdateTimeViews and doUpdateTimeViewsOnTrim exactly; revert is ignored.
     */
    private static void doUpdateTimeViewsOnChange(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.updateTimeViews();
    }

    private static void doNotifyHistoryStateUpdated(EventSetInterface esi, Object objectRaw, boolean revert) {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) objectRaw;
        object.onMenuChanged(esi.getStateModel(HistoryState.class));
    }


    /**
     * Each getter returns the static field itself, shared by all instances of this accessor.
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
