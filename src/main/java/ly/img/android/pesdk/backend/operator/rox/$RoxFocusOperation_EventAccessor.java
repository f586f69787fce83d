/*
 * Routes the four FocusSettings events (gradient radius, intensity, mode and position) to
 * RoxFocusOperation by marking it dirty. The static block registers all four names in the
 * synchronous map, leaves the main-thread and worker-thread maps empty and sets the init call, and
 * the getters return these shared static maps. Four public methods each mark the operation without
 * a check, one per setting. flagIfFocusChanged marks it only when the event set reports an init
 * call for at least one of the four events.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

public class $RoxFocusOperation_EventAccessor implements EventAccessorInterface {
    /**
     * TreeMap keeps keys in name order: GRADIENT_RADIUS, INTENSITY, MODE, POSITION, which matches
     * the put order below.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls.put("FocusSettings.GRADIENT_RADIUS", new EventCallDispatcher(3));
        synchronyCalls.put("FocusSettings.INTENSITY", new EventCallDispatcher(4));
        synchronyCalls.put("FocusSettings.MODE", new EventCallDispatcher(5));
        synchronyCalls.put("FocusSettings.POSITION", new EventCallDispatcher(6));

        mainThreadCalls = new TreeMap<>();

        workerThreadCalls = new TreeMap<>();

        // Every public flag method below ends in flagAsDirty on the same RoxFocusOperation, so
        // which one is called decides only whether the init-call check applies.
        initCall = new EventCallDispatcher(7);

    }

    public static void flagOnFocusMode(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagOnFocusMode(eventSet, obj, revert);
    }

    public static void flagIfFocusChanged(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagIfFocusChanged(eventSet, obj, revert);
    }

    public static void flagOnFocusIntensity(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagOnFocusIntensity(eventSet, obj, revert);
    }

    public static void flagOnFocusGradient(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagOnFocusGradient(eventSet, obj, revert);
    }

    public static void flagOnFocusPosition(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagOnFocusPosition(eventSet, obj, revert);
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

    private static void doFlagOnFocusIntensity(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxFocusOperation object = (RoxFocusOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagOnFocusGradient(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxFocusOperation object = (RoxFocusOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagOnFocusMode(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxFocusOperation object = (RoxFocusOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagOnFocusPosition(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxFocusOperation object = (RoxFocusOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagIfFocusChanged(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxFocusOperation object = (RoxFocusOperation) obj;
        // Checks run in the order gradient, intensity, position, mode and stop at the first match;
        // with only the mode init call present, three checks fail, the fourth succeeds and the
        // operation is flagged once.
        if (eventSet.hasInitCall("FocusSettings.GRADIENT_RADIUS") || eventSet.hasInitCall("FocusSettings.INTENSITY") || eventSet.hasInitCall("FocusSettings.POSITION") || eventSet.hasInitCall("FocusSettings.MODE")) object.flagAsDirty();
    }
}
