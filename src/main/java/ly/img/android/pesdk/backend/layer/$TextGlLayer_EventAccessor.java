/*
 * Routes editor events to a TextGlLayer, with the same two keys as the text-design accessor. The
 * horizontal flip is synchronous, and the world transformation is filed for the main thread. The
 * dispatch methods cast the instance and pass the TransformSettings or EditorShowState model,
 * fetched from the event set on each call. The init path replays both callbacks for flagged keys,
 * posting the transformation replay as a TextGlLayerTransformTask.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TextGlLayer_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;
    
    static {
        // Key strings here must match the literals checked in callInitCalls, and each entry gets
        // its own IndexedCall index.
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", new IndexedCall(11));
        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", new IndexedCall(12));
        workerThreadCalls = new TreeMap<>();
        initCall = new IndexedCall(13);
    }
    
    public static void dispatchFlipImage(EventSetInterface stack, Object instance, boolean revert) {
        callFlipImage(stack, instance, revert);
    }
    
    public static void dispatchWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        callWorldTransformation(stack, instance, revert);
    }
    
    public static void dispatchInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        callInitCalls(stack, instance, revert);
    }
    
    /**
     * Throws ClassCastException if instance is not a TextGlLayer; the flip callback receives the
     * full TransformSettings model.
     */
    private static void callFlipImage(EventSetInterface stack, Object instance, boolean revert) {
        ((TextGlLayer)instance).onFlipImage(stack.getStateModel(TransformSettings.class));
    }
    
    /**
     * EditorShowState is fetched on each dispatch rather than cached.
     */
    private static void callWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        ((TextGlLayer)instance).onWorldTransformationChanged(stack.getStateModel(EditorShowState.class));
    }
    
    /**
     * The transformation check comes first, but only its task is posted to the main thread.
     * onFlipImage runs immediately on the calling thread, so it may complete before the posted
     * task.
     */
    private static void callInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        TextGlLayer object = (TextGlLayer)instance;
        if (stack.hasInitCall("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new TextGlLayerTransformTask(object, stack));
        }
        if (stack.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
            object.onFlipImage(stack.getStateModel(TransformSettings.class));
        }
    }
    
    @NonNull
    @Override
    public Call getInitCall() {
        // Shared static Call, identical for all accessor instances; the map getters below return
        // the shared static maps the same way.
        return initCall;
    }
    
    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }
    
    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }
    
    @NonNull
    @Override
    public Map<String, Call>  getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
