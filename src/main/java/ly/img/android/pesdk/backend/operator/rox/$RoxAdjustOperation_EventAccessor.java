/*
 * Routes the "ColorAdjustmentSettings.PREVIEW_DIRTY" event to RoxAdjustOperation by marking it
 * dirty. The static block puts that one event name into the synchronous map, leaves the
 * main-thread and worker-thread maps empty and sets the init call. The getters hand out these
 * shared static maps. flagDirty marks the operation without a check, while flagIfPreviewDirty
 * marks it only if the event set reports an init call for that event name.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.CallDispatcher;

public class $RoxAdjustOperation_EventAccessor implements EventAccessorInterface {
    /**
     * Keyed by event name and static, so every instance of this accessor shares the same map.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls.put("ColorAdjustmentSettings.PREVIEW_DIRTY", new CallDispatcher(23));

        mainThreadCalls = new TreeMap<>();

        workerThreadCalls = new TreeMap<>();

        initCall = new CallDispatcher(24);

    }

    public static void flagIfPreviewDirty(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagIfPreviewDirty(eventSet, obj, revert);
    }

    public static void flagDirty(EventSetInterface eventSet, Object obj, boolean revert) {
        doFlagDirty(eventSet, obj, revert);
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

    private static void doFlagDirty(EventSetInterface eventSet, Object obj, boolean revert){
        RoxAdjustOperation object = (RoxAdjustOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagIfPreviewDirty(EventSetInterface eventSet, Object obj, boolean revert){
        RoxAdjustOperation object = (RoxAdjustOperation) obj;
        // A passed object that is not a RoxAdjustOperation fails at the cast above with
        // ClassCastException before this check runs.
        if (eventSet.hasInitCall("ColorAdjustmentSettings.PREVIEW_DIRTY")) object.flagAsDirty();
    }
}
