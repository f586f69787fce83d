/*
 * Passes two load events to VideoCompositionSettings synchronously: a source change goes to
 * onSourceChanged and a ready source goes to onSourceReady. The entries are CallDispatchers with
 * indices 9 and 10, and index 11 serves as the init call. At init, only a pending IS_READY init
 * call leads to a call; a pending SOURCE init call leads to none here.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Routes LoadSettings.SOURCE and LoadState.IS_READY to VideoCompositionSettings. */
public class $VideoCompositionSettings_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        // Keys sort by name in the TreeMap, so LoadSettings.SOURCE comes before LoadState.IS_READY
        // in the map's order, since 'e' sorts before 't'.
        synchronyCalls.put("LoadSettings.SOURCE", new CallDispatcher(9));
        synchronyCalls.put("LoadState.IS_READY", new CallDispatcher(10));
        initCall = new CallDispatcher(11);
    }

    public static void onSourceChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoCompositionSettings) object).onSourceChanged();
    }

    /**
     * Ignores the revert flag, so a revert reaches onSourceReady in the same way.
     */
    public static void onSourceReady(EventSetInterface eventSet, Object object, boolean revert) {
        ((VideoCompositionSettings) object).onSourceReady();
    }

    public static void runInitCalls(EventSetInterface eventSet, Object object, boolean revert) {
        if (eventSet.hasInitCall("LoadState.IS_READY")) {
            ((VideoCompositionSettings) object).onSourceReady();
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
