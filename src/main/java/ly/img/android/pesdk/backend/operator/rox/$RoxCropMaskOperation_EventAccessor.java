/*
 * Routes the export-start and aspect events to RoxCropMaskOperation by marking it dirty. The
 * static block registers both event names in the synchronous map, leaves the main-thread and
 * worker-thread maps empty and sets the init call, and the getters return these shared static
 * maps. flagOnExportStart and flagOnAspect mark the operation without a check.
 * flagIfAspectOrExport marks it only when the event set reports an init call for either event.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.CallDispatcher;

public class $RoxCropMaskOperation_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls.put("ProgressState.EXPORT_START", new CallDispatcher(27));
        // TreeMap orders keys by name, so "ProgressState.EXPORT_START" sorts before
        // "TransformSettings.ASPECT" whatever the put order.
        synchronyCalls.put("TransformSettings.ASPECT", new CallDispatcher(28));

        mainThreadCalls = new TreeMap<>();

        workerThreadCalls = new TreeMap<>();

        initCall = new CallDispatcher(29);

    }

    public static void flagOnExportStart(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagOnExportStart(eventSet, obj, revert);
    }

    public static void flagIfAspectOrExport(EventSetInterface eventSet, Object obj,
            boolean revert) {
        doFlagIfAspectOrExport(eventSet, obj, revert);
    }

    public static void flagOnAspect(EventSetInterface eventSet, Object obj, boolean revert) {
        doFlagOnAspect(eventSet, obj, revert);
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

    private static void doFlagOnAspect(EventSetInterface eventSet, Object obj, boolean revert){
        RoxCropMaskOperation object = (RoxCropMaskOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagOnExportStart(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxCropMaskOperation object = (RoxCropMaskOperation) obj;
        object.flagAsDirty();
    }

    private static void doFlagIfAspectOrExport(EventSetInterface eventSet, Object obj,
            boolean revert){
        RoxCropMaskOperation object = (RoxCropMaskOperation) obj;
        // Short-circuits: if the aspect init call is present, the export check is skipped, and the
        // operation is flagged at most once per call.
        if (eventSet.hasInitCall("TransformSettings.ASPECT") || eventSet.hasInitCall("ProgressState.EXPORT_START")) object.flagAsDirty();
    }
}
