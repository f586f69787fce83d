/*
 * Routes the "ColorAdjustmentSettings.CLARITY" event to RoxClarityOperation by marking it dirty.
 * The static block puts that one event name into the synchronous map, leaves the main-thread and
 * worker-thread maps empty and sets the init call. The getters return these shared static maps.
 * flagDirty marks the operation without a check, while flagIfClarityChanged marks it only if the
 * event set reports an init call for the clarity event.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.CallDispatcher;

public class $RoxClarityOperation_EventAccessor implements EventAccessorInterface {
    /**
     * Keyed by event name and static, so every instance of this accessor shares the same map.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls.put("ColorAdjustmentSettings.CLARITY", new CallDispatcher(25));

        mainThreadCalls = new TreeMap<>();

        workerThreadCalls = new TreeMap<>();

        initCall = new CallDispatcher(26);

    }

    public static void flagIfClarityChanged(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagIfClarityChanged(eventSet, obj, revert);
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
        RoxClarityOperation object = (RoxClarityOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagIfClarityChanged(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxClarityOperation object = (RoxClarityOperation) obj;
        // A passed object that is not a RoxClarityOperation fails at the cast above with
        // ClassCastException before this check runs.
        if (eventSet.hasInitCall("ColorAdjustmentSettings.CLARITY")) object.flagAsDirty();
    }
}
