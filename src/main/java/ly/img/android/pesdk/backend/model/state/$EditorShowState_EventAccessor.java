/*
 * Binds event names to EditorShowState handlers in three static tables, sorted by the thread the
 * handlers run on. Rotation and horizontal flip run on the main thread, transform reverts run
 * synchronously, and size and source-info changes run on the worker. Each entry is an
 * EditorShowStateCall whose index picks one static method, and index 3 serves as the init call. A
 * revert only schedules invalidateCrop through a timeout with one shared callback. At init, that
 * timeout is repeated and invalidateImageRect is queued on the worker when the matching events
 * have init calls pending.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Routes rotation, crop reverts and size changes to EditorShowState. */
public class $EditorShowState_EventAccessor implements EventAccessorInterface {
    /**
     * The tables are TreeMaps keyed by event name and shared by every instance. The getters below
     * hand out these same maps.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        // Rotation and flip both run onImageRotationChanged with the current TransformSettings
        // from the event set.
        mainThreadCalls.put("TransformSettings.ROTATION", new EditorShowStateCall(0));
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", new EditorShowStateCall(0));
        synchronyCalls.put("TransformSettings.STATE_REVERTED", new EditorShowStateCall(1));
        // Size and source-info changes both recompute the image rect from LoadState on the worker.
        workerThreadCalls.put("EditorShowState.CHANGE_SIZE", new EditorShowStateCall(2));
        workerThreadCalls.put("LoadState.SOURCE_INFO", new EditorShowStateCall(2));
        initCall = new EditorShowStateCall(3);
    }

    /**
     * One method reference is stored once, so the revert handler and init pass the same callback
     * object to setTimeOut.
     */
    private static final EventSetInterface.TimeOutCallback invalidateCropTimeOut = $EditorShowState_EventAccessor::invalidateCrop;

    public static void onImageRotationChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((EditorShowState) object).onImageRotationChanged(eventSet.getStateModel(TransformSettings.class));
    }

    /** invalidateCrop runs 30 ms after the last revert (its trigger delay). */
    public static void scheduleInvalidateCrop(EventSetInterface eventSet, Object object, boolean revert) {
        eventSet.setTimeOut(30, object, invalidateCropTimeOut);
    }

    public static void invalidateCrop(EventSetInterface eventSet, Object object) {
        ((EditorShowState) object).invalidateCrop();
    }

    public static void invalidateImageRect(EventSetInterface eventSet, Object object, boolean revert) {
        ((EditorShowState) object).invalidateImageRect(eventSet.getStateModel(LoadState.class));
    }

    public static void init(EventSetInterface eventSet, Object object, boolean revert) {
        EditorShowState showState = (EditorShowState) object;
        if (eventSet.hasInitCall("TransformSettings.STATE_REVERTED")) {
            eventSet.setTimeOut(30, object, invalidateCropTimeOut);
        }
        // One queued task serves both events, so when CHANGE_SIZE and SOURCE_INFO are both
        // pending, the rect is recomputed only once.
        if (eventSet.hasInitCall("EditorShowState.CHANGE_SIZE") || eventSet.hasInitCall("LoadState.SOURCE_INFO")) {
            // The task goes to the worker, like the worker-table entries for the same events,
            // rather than running on the thread that runs init.
            ly.img.android.pesdk.utils.ThreadUtils.getWorker().addTask(new ly.img.android.pesdk.utils.ThreadUtils.SequencedThreadRunnable("EditorShowState.init") {
                @Override
                public void run() {
                    showState.invalidateImageRect(eventSet.getStateModel(LoadState.class));
                }
            });
        }
    }

    private static final class EditorShowStateCall implements Call {
        private final int index;

        EditorShowStateCall(int index) {
            this.index = index;
        }

        @Override
        public void call(EventSetInterface eventSet, Object object, boolean revert) {
            // Indices 0 to 2 pick a handler. Any other index, such as the 3 given to initCall,
            // runs init.
            switch (index) {
                case 0: onImageRotationChanged(eventSet, object, revert); break;
                case 1: scheduleInvalidateCrop(eventSet, object, revert); break;
                case 2: invalidateImageRect(eventSet, object, revert); break;
                default: init(eventSet, object, revert); break;
            }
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
