/*
 * Makes LoadState reload source information when the editor becomes ready or the load source
 * changes. Both events sit in the synchronous table. Both handlers call loadSourceInfo with the
 * EditorShowState model from the event set, so either event has the same effect. The entries use
 * CallDispatcher indices 4 and 5, and init uses index 6.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Routes EditorShowState.IS_READY and LoadSettings.SOURCE to LoadState.loadSourceInfo. */
public class $LoadState_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        synchronyCalls.put("EditorShowState.IS_READY", new CallDispatcher(4));
        synchronyCalls.put("LoadSettings.SOURCE", new CallDispatcher(5));
        initCall = new CallDispatcher(6);
    }

    /**
     * The revert flag is ignored, so a revert triggers the same reload as a new event.
     */
    public static void onEditorReady(EventSetInterface eventSet, Object object, boolean revert) {
        ((LoadState) object).loadSourceInfo(eventSet.getStateModel(EditorShowState.class));
    }

    public static void onSourceChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((LoadState) object).loadSourceInfo(eventSet.getStateModel(EditorShowState.class));
    }

    public static void runInitCalls(EventSetInterface eventSet, Object object, boolean revert) {
        // One call covers both pending init events. With IS_READY and SOURCE both pending,
        // loadSourceInfo still runs only once.
        if (eventSet.hasInitCall("EditorShowState.IS_READY") || eventSet.hasInitCall("LoadSettings.SOURCE")) {
            ((LoadState) object).loadSourceInfo(eventSet.getStateModel(EditorShowState.class));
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
