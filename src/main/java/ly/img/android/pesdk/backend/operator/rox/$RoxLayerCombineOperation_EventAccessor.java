/*
 * Makes RoxLayerCombineOperation flag itself dirty when any of five state events fires, and at
 * init when one of them reports an init call. The static block files each event key under
 * synchronyCalls with an EventCallDispatcher index from 8 to 12, and stores index 13 as the init
 * call. EventCallDispatcher.call switches on that index and reaches the public on* method here,
 * which casts the untyped instance and forwards to a private flagDirty* helper. The maps and
 * initCall are static, so every accessor object hands out the same ones.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

public class $RoxLayerCombineOperation_EventAccessor implements ly.img.android.pesdk.backend.model.EventAccessorInterface
{
    /**
     * Keyed by event name, and TreeMap keeps the keys in string order. The static initializer
     * fills it once and nothing in this class changes it afterwards.
     */
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> synchronyCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    /**
     * Nothing is put here or in workerThreadCalls, so their getters return empty maps for this
     * operation.
     */
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> mainThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> workerThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static ly.img.android.pesdk.backend.model.EventAccessorInterface.Call initCall;

    static {
        // Each index must equal the EventCallDispatcher case that calls the matching handler: 8
        // onCanvasModeChanged, 9 onHistoryCreated, 10 onLayerListChanged, 11 onPreviewDirty, 12
        // onTransformationChanged. A number changed here but not in the switch sends the event to
        // another accessor's handler, whose cast of obj then throws ClassCastException.
        synchronyCalls.put("EditorShowState.CANVAS_MODE", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(8));
        synchronyCalls.put("HistoryState.HISTORY_CREATED", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(9));
        synchronyCalls.put("LayerListSettings.LAYER_LIST", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(10));
        synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(11));
        synchronyCalls.put("TransformSettings.TRANSFORMATION", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(12));
        initCall = new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(13);
    }

    @NonNull
    @java.lang.Override()
    public java.util.Map<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> getSynchronyCalls() {
        // Returns the shared static map itself, not a copy, so a caller that changes it changes it
        // for every instance of this accessor.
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
     * Casts obj because EventCallDispatcher passes every accessor the same untyped argument. The
     * cast throws ClassCastException if obj is not a RoxLayerCombineOperation.
     */
    public static void onHistoryCreated(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnHistory(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation) obj, revert);
    }

    public static void onPreviewDirty(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnPreview(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation) obj, revert);
    }

    public static void onTransformationChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnTransformation(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation) obj, revert);
    }

    public static void onLayerListChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnLayerList(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation) obj, revert);
    }

    public static void onCanvasModeChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnCanvasMode(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation) obj, revert);
    }

    public static void onInitFlagDirty(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        flagDirtyOnInit(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation) obj, revert);
    }

    /**
     * Each event helper ignores eventSet and revert and calls flagAsDirty, so an undo or redo sets
     * the flag just as a forward change does.
     */
    private static final void flagDirtyOnCanvasMode(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation instance, boolean revert) {
        instance.flagAsDirty();
    }

    private static final void flagDirtyOnHistory(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation instance, boolean revert) {
        instance.flagAsDirty();
    }

    private static final void flagDirtyOnLayerList(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation instance, boolean revert) {
        instance.flagAsDirty();
    }

    private static final void flagDirtyOnPreview(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation instance, boolean revert) {
        instance.flagAsDirty();
    }

    private static final void flagDirtyOnTransformation(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation instance, boolean revert) {
        instance.flagAsDirty();
    }

    /**
     * Flags the instance only when hasInitCall answers true for one of the five keys registered
     * above, and otherwise leaves it unchanged. The || chain stops at the first true answer: if
     * HISTORY_CREATED reports an init call, the last three keys are never asked. The strings
     * repeat the synchronyCalls keys, so renaming an event means editing both places.
     */
    private static final void flagDirtyOnInit(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation instance, boolean revert) {
        if (
            eventSet.hasInitCall("EditorShowState.CANVAS_MODE")
            ||
            eventSet.hasInitCall("HistoryState.HISTORY_CREATED")
            ||
            eventSet.hasInitCall("LayerListSettings.LAYER_LIST")
            ||
            eventSet.hasInitCall("LayerListSettings.PREVIEW_DIRTY")
            ||
            eventSet.hasInitCall("TransformSettings.TRANSFORMATION")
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
