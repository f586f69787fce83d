/*
 * Feeds source, export and trim events to VideoState, all through the synchronous table, with
 * CallDispatcher indices 12 to 18 and index 19 for init. A source change calls onSourceChanged,
 * and the export start calls onStartExport. The four trim bounds and the source info all lead to
 * onVideoTrimLengthChanges. At init, runInitCalls checks pending init calls in a fixed order:
 * source first, then export start, then the trim group.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Routes source, export and trim events to VideoState. */
public class $VideoState_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        synchronyCalls.put("LoadSettings.SOURCE", new CallDispatcher(12));
        synchronyCalls.put("EditorSaveState.EXPORT_START", new CallDispatcher(13));
        // Start, end, min and max times and the source info share one target, so a change to any
        // of them calls onVideoTrimLengthChanges.
        synchronyCalls.put("TrimSettings.START_TIME", new CallDispatcher(14));
        synchronyCalls.put("TrimSettings.END_TIME", new CallDispatcher(15));
        synchronyCalls.put("TrimSettings.MIN_TIME", new CallDispatcher(16));
        synchronyCalls.put("TrimSettings.MAX_TIME", new CallDispatcher(17));
        synchronyCalls.put("LoadState.SOURCE_INFO", new CallDispatcher(18));
        initCall = new CallDispatcher(19);
    }

    public static void onSourceChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoState) object).onSourceChanged();
    }

    /**
     * Ignores the revert flag, so onStartExport runs for every EXPORT_START event.
     */
    public static void onExportStart(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoState) object).onStartExport();
    }

    public static void onTrimStartChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoState) object).onVideoTrimLengthChanges();
    }

    public static void onTrimEndChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoState) object).onVideoTrimLengthChanges();
    }

    public static void onTrimMinChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoState) object).onVideoTrimLengthChanges();
    }

    public static void onTrimMaxChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoState) object).onVideoTrimLengthChanges();
    }

    public static void onSourceInfo(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoState) object).onVideoTrimLengthChanges();
    }

    public static void runInitCalls(EventSetInterface eventSet, Object object, boolean revert) {
        // Casts once, so all three checks below work on the same VideoState.
        VideoState videoState = (VideoState) object;
        // The source change is handled before the trim group, so when both are pending,
        // onVideoTrimLengthChanges runs after onSourceChanged.
        if (eventSet.hasInitCall("LoadSettings.SOURCE")) {
            videoState.onSourceChanged();
        }
        if (eventSet.hasInitCall("EditorSaveState.EXPORT_START")) {
            videoState.onStartExport();
        }
        // The five trim-related events are joined by OR, so onVideoTrimLengthChanges runs at most
        // once at init. With START_TIME and SOURCE_INFO both pending, it still runs a single time.
        if (eventSet.hasInitCall("TrimSettings.START_TIME") || eventSet.hasInitCall("TrimSettings.END_TIME")
            || eventSet.hasInitCall("TrimSettings.MIN_TIME") || eventSet.hasInitCall("TrimSettings.MAX_TIME")
            || eventSet.hasInitCall("LoadState.SOURCE_INFO")) {
            videoState.onVideoTrimLengthChanges();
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
