package ly.img.android.pesdk.backend.operator.preview;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.CallDispatcher;

/** Routes FilterSettings.FILTER and FilterSettings.INTENSITY to GlFilterOperation.flagAsDirty. */
public class $GlFilterOperation_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

    static {
        synchronyCalls.put("FilterSettings.FILTER", new CallDispatcher(20));
        synchronyCalls.put("FilterSettings.INTENSITY", new CallDispatcher(21));
        initCall = new CallDispatcher(22);
    }

    public static void onFilterChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlFilterOperation) object).flagAsDirty();
    }

    public static void onIntensityChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlFilterOperation) object).flagAsDirty();
    }

    public static void runInitCalls(EventSetInterface eventSet, Object object, boolean revert) {
        if (eventSet.hasInitCall("FilterSettings.FILTER") || eventSet.hasInitCall("FilterSettings.INTENSITY")) {
            ((GlFilterOperation) object).flagAsDirty();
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
