/*
 * Routes the filter and intensity events from FilterSettings to RoxFilterOperation by marking it
 * dirty. The static block registers both names in the synchronous map, leaves the main-thread and
 * worker-thread maps empty and sets the init call, and the getters return these shared static
 * maps. flagOnFilter and flagOnIntensity mark the operation without a check. flagIfFilterChanged
 * marks it only when the event set reports an init call for either event.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

public class $RoxFilterOperation_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        // These are the same two event names that GlFilterOperation.flagAsDirty listens to through
        // its annotation.
        synchronyCalls.put("FilterSettings.FILTER", new EventCallDispatcher(0));
        synchronyCalls.put("FilterSettings.INTENSITY", new EventCallDispatcher(1));

        mainThreadCalls = new TreeMap<>();


        workerThreadCalls = new TreeMap<>();


        initCall = new EventCallDispatcher(2);

    }

    public static void flagIfFilterChanged(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagIfFilterChanged(eventSet, obj, revert);
    }

    public static void flagOnIntensity(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagOnIntensity(eventSet, obj, revert);
    }

    public static void flagOnFilter(EventSetInterface eventSet, Object obj, boolean revert) {
        doFlagOnFilter(eventSet, obj, revert);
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

    private static void doFlagOnFilter(EventSetInterface eventSet, Object obj, boolean revert){
        RoxFilterOperation object = (RoxFilterOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagOnIntensity(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxFilterOperation object = (RoxFilterOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagIfFilterChanged(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxFilterOperation object = (RoxFilterOperation) obj;
        // Short-circuits on the filter check, so when both init calls are present the operation is
        // still flagged only once.
        if (eventSet.hasInitCall("FilterSettings.FILTER") || eventSet.hasInitCall("FilterSettings.INTENSITY")) object.flagAsDirty();
    }
}
