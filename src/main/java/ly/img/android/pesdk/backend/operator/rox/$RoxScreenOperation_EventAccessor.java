/*
 * Makes RoxScreenOperation flag itself dirty when EditorShowState.PREVIEW_DIRTY fires, and at init
 * when that key reports an init call. The key goes into synchronyCalls with EventCallDispatcher
 * index 16, and the init call uses index 17. EventCallDispatcher routes these to
 * onPreviewDirtyChanged and onInitPreviewDirty, which cast the untyped instance and forward to
 * private helpers. Both helpers end in the same flagAsDirty call.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

public class $RoxScreenOperation_EventAccessor implements ly.img.android.pesdk.backend.model.EventAccessorInterface
{
    /**
     * Static maps filled once. Only synchronyCalls gets an entry, so the main-thread and
     * worker-thread getters return empty maps.
     */
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> synchronyCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> mainThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> workerThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static ly.img.android.pesdk.backend.model.EventAccessorInterface.Call initCall;

    static {
        // 16 and 17 must match the EventCallDispatcher cases that call onPreviewDirtyChanged and
        // onInitPreviewDirty.
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(16));
        initCall = new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(17);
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
     * Reached through index 17. The cast throws ClassCastException for any object that is not a
     * RoxScreenOperation.
     */
    public static void onInitPreviewDirty(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnInitPreview(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation) obj, revert);
    }

    public static void onPreviewDirtyChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnPreviewChanged(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation) obj, revert);
    }

    /**
     * Ignores revert, so it sets the flag for an undo or redo too.
     */
    private static final void flagDirtyOnPreviewChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation instance, boolean revert) {
        instance.flagAsDirty();
    }

    /**
     * Sets the flag only if hasInitCall answers true for the same key the static block registers,
     * and otherwise does nothing. Renaming that key means editing both strings.
     */
    private static final void flagDirtyOnInitPreview(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation instance, boolean revert) {
        if (
            eventSet.hasInitCall("EditorShowState.PREVIEW_DIRTY")
            ) {
            instance.flagAsDirty();
        }
    }

    @NonNull
    @java.lang.Override()
    public ly.img.android.pesdk.backend.model.EventAccessorInterface.Call getInitCall() {
        // Returns the index 17 dispatcher set in the static block.
        return initCall;
    }
}
