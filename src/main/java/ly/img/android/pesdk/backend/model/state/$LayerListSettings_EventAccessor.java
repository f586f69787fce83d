/*
 * Lets LayerListSettings react when the editor cancels a layer event. The event uses a synchronous
 * entry built as CallDispatcher index 2, with index 3 as the init call. The handler casts the
 * target and calls onLayerCanceled, ignoring the revert flag. runInitCalls has no body, so init
 * does nothing for this settings class, whatever init calls are pending.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Routes EditorShowState.CANCELED_LAYER_EVENT to LayerListSettings.onLayerCanceled. */
public class $LayerListSettings_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        // Only the synchronous table is filled; the main-thread and worker tables stay empty.
        synchronyCalls.put("EditorShowState.CANCELED_LAYER_EVENT", new CallDispatcher(2));
        initCall = new CallDispatcher(3);
    }

    /**
     * The cast throws ClassCastException if the target is not a LayerListSettings.
     */
    public static void onLayerEventCanceled(EventSetInterface eventSet, Object object, boolean revert) {
        ((LayerListSettings) object).onLayerCanceled();
    }

    public static void runInitCalls(EventSetInterface eventSet, Object object, boolean revert) {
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
