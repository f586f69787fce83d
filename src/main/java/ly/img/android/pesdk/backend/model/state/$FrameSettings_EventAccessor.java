/*
 * Hooks FrameSettings to aspect changes of TransformSettings. The event runs synchronously and
 * passes TransformSettings and AssetConfig to onAspectInvalidate. Only the synchronous table has
 * an entry; the main-thread and worker tables stay empty. The init call runs the same handler when
 * an aspect init call is pending.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Routes TransformSettings.ASPECT to FrameSettings.onAspectInvalidate. */
public class $FrameSettings_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        // A method reference serves as the Call, so no dispatch index is needed.
        synchronyCalls.put("TransformSettings.ASPECT", $FrameSettings_EventAccessor::onAspect);
        // Runs onAspect once at init, but only if the event set reports an ASPECT init call;
        // otherwise it does nothing.
        initCall = (eventSet, object, revert) -> {
            if (eventSet.hasInitCall("TransformSettings.ASPECT")) {
                onAspect(eventSet, object, revert);
            }
        };
    }

    /**
     * Both state models are looked up in the event set on each call rather than kept here.
     */
    public static void onAspect(EventSetInterface eventSet, Object object, boolean revert) {
        ((FrameSettings) object).onAspectInvalidate(
            eventSet.getStateModel(TransformSettings.class), eventSet.getStateModel(AssetConfig.class));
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
