/*
 * Routes editor events to a TransformUILayer. Here the EditorShowState transformation key is
 * synchronous, while the TransformSettings aspect and rotation keys are filed under the
 * main-thread table. The aspect and rotation callbacks receive no model and only signal that the
 * layer's fit rectangle is invalid. The init path runs the transformation update directly and
 * posts the aspect and rotation replays as separate main-thread tasks.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TransformUILayer_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;
    
    static {
        // Synchronous, so onTransformationUpdated runs on the dispatching thread with the current
        // EditorShowState.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", new IndexedCall(14));
        mainThreadCalls = new TreeMap<>();
        // TreeMap orders the two main-thread keys by string, so ASPECT comes before ROTATION when
        // the map is iterated.
        mainThreadCalls.put("TransformSettings.ASPECT", new IndexedCall(15));
        mainThreadCalls.put("TransformSettings.ROTATION", new IndexedCall(16));
        workerThreadCalls = new TreeMap<>();
        initCall = new IndexedCall(17);
    }
    
    public static void dispatchFitRectAfterRotation(EventSetInterface stack, Object instance, boolean revert) {
        callFitRectAfterRotation(stack, instance, revert);
    }
    
    public static void dispatchFitRectAfterAspectChange(EventSetInterface stack, Object instance, boolean revert) {
        callFitRectAfterAspectChange(stack, instance, revert);
    }
    
    public static void dispatchInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        callInitCalls(stack, instance, revert);
    }
    
    public static void dispatchTransformationUpdated(EventSetInterface stack, Object instance, boolean revert) {
        callTransformationUpdated(stack, instance, revert);
    }
    
    /**
     * Throws ClassCastException if instance is not a TransformUILayer.
     */
    private static void callTransformationUpdated(EventSetInterface stack, Object instance, boolean revert) {
        ((TransformUILayer)instance).onTransformationUpdated(stack.getStateModel(EditorShowState.class));
    }
    
    /**
     * The layer is only notified here and gets no state model.
     */
    private static void callFitRectAfterAspectChange(EventSetInterface stack, Object instance, boolean revert) {
        ((TransformUILayer)instance).onFitRectInvalidAfterAspectChange();
    }
    
    private static void callFitRectAfterRotation(EventSetInterface stack, Object instance, boolean revert) {
        ((TransformUILayer)instance).onFitRectInvalidAfterRotation();
    }
    
    /**
     * Checks run in the order transformation, aspect, rotation. The first calls the layer
     * immediately, while aspect and rotation each become a task posted via
     * ThreadUtils.runOnMainThread that holds only the layer, not the event set.
     */
    private static void callInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        TransformUILayer object = (TransformUILayer)instance;
        if (stack.hasInitCall("EditorShowState.TRANSFORMATION")) {
            object.onTransformationUpdated(stack.getStateModel(EditorShowState.class));
        }
        if (stack.hasInitCall("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new TransformUILayerAspectTask(object));
        }
        if (stack.hasInitCall("TransformSettings.ROTATION")) {
            ThreadUtils.runOnMainThread(new TransformUILayerRotationTask(object));
        }
    }
    
    @NonNull
    @Override
    public Call getInitCall() {
        // The getters return the same static objects to every accessor instance, so all instances
        // share one set of tables.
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
