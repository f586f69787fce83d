/*
 * Makes RoxSharpnessOperation flag itself dirty when ColorAdjustmentSettings.SHARPNESS fires, and
 * at init when that key reports an init call. The key goes into synchronyCalls with
 * EventCallDispatcher index 18, and the init call is index 19. EventCallDispatcher sends 18 to
 * onSharpnessChanged and 19 to onInitSharpnessDirty. Each casts the untyped instance to
 * RoxSharpnessOperation before calling its private helper.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

public class $RoxSharpnessOperation_EventAccessor implements ly.img.android.pesdk.backend.model.EventAccessorInterface
{
    /**
     * Static and shared by every accessor object. mainThreadCalls and workerThreadCalls receive no
     * entries, so their getters return empty maps.
     */
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> synchronyCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> mainThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> workerThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static ly.img.android.pesdk.backend.model.EventAccessorInterface.Call initCall;

    static {
        // 18 and 19 must stay equal to the EventCallDispatcher cases for onSharpnessChanged and
        // onInitSharpnessDirty.
        synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(18));
        initCall = new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(19);
    }

    @NonNull
    @java.lang.Override()
    public java.util.Map<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @java.lang.Override()
    public java.util.Map<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @java.lang.Override()
    public java.util.Map<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * The cast throws ClassCastException if obj is not a RoxSharpnessOperation.
     */
    public static void onInitSharpnessDirty(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnInitSharpness(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation) obj, revert);
    }

    public static void onSharpnessChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnSharpnessChanged(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation) obj, revert);
    }

    /**
     * Ignores eventSet and revert, so an undo or redo sets the flag as well.
     */
    private static final void flagDirtyOnSharpnessChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation instance, boolean revert) {
        instance.flagAsDirty();
    }

    /**
     * Calls flagAsDirty only when hasInitCall reports the SHARPNESS key. The string must stay
     * equal to the synchronyCalls key.
     */
    private static final void flagDirtyOnInitSharpness(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation instance, boolean revert) {
        if (
            eventSet.hasInitCall("ColorAdjustmentSettings.SHARPNESS")
            ) {
            instance.flagAsDirty();
        }
    }

    @NonNull
    @java.lang.Override()
    public ly.img.android.pesdk.backend.model.EventAccessorInterface.Call getInitCall() {
        return initCall;
    }
}
