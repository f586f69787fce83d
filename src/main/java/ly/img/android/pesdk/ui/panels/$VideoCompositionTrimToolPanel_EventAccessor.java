/*
 * Routes the editor's state events to a VideoCompositionTrimToolPanel: each event name in the
 * main-thread map is tied to a VideoEventCall, the synchrony and worker-thread maps stay empty,
 * and each static handler casts its listener object to the panel. History, mute and playback
 * events redraw the panel's menu from the HistoryState, while trim and presentation time events
 * update its time views. runInitCalls checks which of these events the event set holds as init
 * calls and invokes at most one runnable per group.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * The events of VideoCompositionTrimToolPanel, as its @OnEvent handlers name them; the calls go
 * through VideoEventCall, the init call posts the runnables $1 and $2.
 */
public class $VideoCompositionTrimToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * TreeMaps keyed by event name; the getters at the end of the class hand out these static maps
     * themselves.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall = new VideoEventCall(16);

    static {
        // All nine handled events are keyed in the main-thread map and none in the other two.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new VideoEventCall(7));
        mainThreadCalls.put("HistoryState.REDO", new VideoEventCall(8));
        mainThreadCalls.put("HistoryState.UNDO", new VideoEventCall(9));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", new VideoEventCall(10));
        mainThreadCalls.put("VideoState.VIDEO_START", new VideoEventCall(11));
        mainThreadCalls.put("VideoState.VIDEO_STOP", new VideoEventCall(12));
        mainThreadCalls.put("TrimSettings.END_TIME", new VideoEventCall(13));
        mainThreadCalls.put("TrimSettings.START_TIME", new VideoEventCall(14));
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", new VideoEventCall(15));
    }

    /**
     * Shared by the six history, mute and playback handlers, so each of them hands the panel the
     * HistoryState taken from the event set.
     */
    private static void menuChanged(EventSetInterface eventSet, Object object) {
        ((VideoCompositionTrimToolPanel) object).onMenuChanged(eventSet.getStateModel(HistoryState.class));
    }

    public static void onVideoStart(EventSetInterface eventSet, Object object, boolean revert) {
        menuChanged(eventSet, object);
    }

    /**
     * Trim start, trim end and presentation time changes all lead to the same refresh of the
     * panel's time views.
     */
    public static void onTrimEndChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoCompositionTrimToolPanel) object).updateTimeViews();
    }

    public static void onMuteStateChanged(EventSetInterface eventSet, Object object, boolean revert) {
        menuChanged(eventSet, object);
    }

    public static void onHistoryCreated(EventSetInterface eventSet, Object object, boolean revert) {
        menuChanged(eventSet, object);
    }

    public static void onHistoryUndo(EventSetInterface eventSet, Object object, boolean revert) {
        menuChanged(eventSet, object);
    }

    public static void onHistoryRedo(EventSetInterface eventSet, Object object, boolean revert) {
        menuChanged(eventSet, object);
    }

    public static void onTrimStartChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoCompositionTrimToolPanel) object).updateTimeViews();
    }

    public static void onVideoStop(EventSetInterface eventSet, Object object, boolean revert) {
        menuChanged(eventSet, object);
    }

    /** The init call: the handlers of the events already dispatched run once on the main thread. */
    public static void runInitCalls(EventSetInterface eventSet, Object object, boolean revert) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) object;
        // One check for the whole group: if any of the six menu events has an init call, the first
        // runnable is invoked once, not once per event.
        if (eventSet.hasInitCall("HistoryState.UNDO") || eventSet.hasInitCall("HistoryState.REDO")
            || eventSet.hasInitCall("HistoryState.HISTORY_CREATED") || eventSet.hasInitCall("TrimSettings.MUTE_STATE")
            || eventSet.hasInitCall("VideoState.VIDEO_START") || eventSet.hasInitCall("VideoState.VIDEO_STOP")) {
            new $VideoCompositionTrimToolPanel_EventAccessor$1(panel, eventSet).invoke();
        }
        // The three time events likewise share one invoke, and an event set holding none of them
        // skips it.
        if (eventSet.hasInitCall("VideoState.PRESENTATION_TIME") || eventSet.hasInitCall("TrimSettings.START_TIME")
            || eventSet.hasInitCall("TrimSettings.END_TIME")) {
            new $VideoCompositionTrimToolPanel_EventAccessor$2(panel).invoke();
        }
    }

    public static void onPresentationTimeChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoCompositionTrimToolPanel) object).updateTimeViews();
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        // The static maps filled in the static block are returned as they are, so every caller
        // sees the same instances.
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
