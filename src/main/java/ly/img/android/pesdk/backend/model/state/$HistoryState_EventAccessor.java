/*
 * Connects a change of the load source to HistoryState on the main thread. The single event is
 * registered through a CallDispatcher with index 0, and the init call uses index 1; the other
 * accessors here use indices 2 to 19. At init, runInitCalls calls onSourceInfoChanged directly if
 * a LoadSettings.SOURCE init call is pending.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Routes LoadSettings.SOURCE to HistoryState.onSourceInfoChanged on the main thread. */
public class $HistoryState_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        // This is the main-thread table, so the source change reaches HistoryState on the main
        // thread rather than synchronously.
        mainThreadCalls.put("LoadSettings.SOURCE", new CallDispatcher(0));
        initCall = new CallDispatcher(1);
    }

    /**
     * Ignores the revert flag and any event data; it only notifies the cast target.
     */
    public static void onSourceChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((HistoryState) object).onSourceInfoChanged();
    }

    public static void runInitCalls(EventSetInterface eventSet, Object object, boolean revert) {
        if (eventSet.hasInitCall("LoadSettings.SOURCE")) {
            ((HistoryState) object).onSourceInfoChanged();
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
