/*
 * Routes six state events to a VideoTrimToolPanel, all through the main-thread map. Playback start
 * and stop update its play state, trim and presentation time changes update its time views, and
 * the source info event calls onSourceInfoAvailable. runInitCalls covers only the first two groups
 * and posts each panel method to the main thread at most once.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

/** The events of VideoTrimToolPanel, as its @OnEvent handlers name them; the calls go through VideoEventCall. */
public class $VideoTrimToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * The synchrony and worker-thread maps stay empty; the getters return these static maps
     * themselves.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall = new VideoEventCall(23);

    static {
        mainThreadCalls.put("LoadState.SOURCE_INFO", new VideoEventCall(17));
        mainThreadCalls.put("TrimSettings.END_TIME", new VideoEventCall(18));
        mainThreadCalls.put("TrimSettings.START_TIME", new VideoEventCall(19));
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", new VideoEventCall(20));
        mainThreadCalls.put("VideoState.VIDEO_START", new VideoEventCall(21));
        mainThreadCalls.put("VideoState.VIDEO_STOP", new VideoEventCall(22));
    }

    /**
     * Both playback events call updatePlayState, the same method the init call posts.
     */
    public static void onVideoStop(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoTrimToolPanel) object).updatePlayState();
    }

    public static void onTrimEndChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoTrimToolPanel) object).updateTimeViews();
    }

    public static void onTrimStartChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoTrimToolPanel) object).updateTimeViews();
    }

    public static void onPresentationTimeChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoTrimToolPanel) object).updateTimeViews();
    }

    public static void onVideoStart(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoTrimToolPanel) object).updatePlayState();
    }

    /**
     * runInitCalls has no branch for SOURCE_INFO, so onSourceInfoAvailable is reached only through
     * this handler.
     */
    public static void onSourceInfo(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoTrimToolPanel) object).onSourceInfoAvailable();
    }

    /** The init call: the handlers of the events already dispatched run once (SOURCE_INFO takes none). */
    public static void runInitCalls(final EventSetInterface eventSet, Object object, boolean revert) {
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) object;
        // Start and stop share one post of updatePlayState, so an event set holding init calls for
        // both still updates the play state only once.
        if (eventSet.hasInitCall("VideoState.VIDEO_START") || eventSet.hasInitCall("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(panel::updatePlayState);
        }
        // Any of the three time events posts updateTimeViews once; with none of them, nothing is
        // posted.
        if (eventSet.hasInitCall("VideoState.PRESENTATION_TIME") || eventSet.hasInitCall("TrimSettings.START_TIME")
            || eventSet.hasInitCall("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(panel::updateTimeViews);
        }
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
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
