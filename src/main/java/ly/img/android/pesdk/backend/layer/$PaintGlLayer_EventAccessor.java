/*
 * Routes editor events to a PaintGlLayer. Three static tables map event keys to Call objects,
 * grouped by the thread each event runs on. The dispatch methods cast the untyped instance and
 * call the matching layer callback. The canceled-layer and source-info keys sit in the synchronous
 * table, the transformation key sits in the main-thread table, and the worker table gets no
 * entries. The init path replays each callback whose key the event set reports through
 * hasInitCall, so a newly attached layer catches up on current state.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $PaintGlLayer_EventAccessor implements EventAccessorInterface {
    /**
     * Keys use the "Model.FIELD" form, and TreeMap keeps them in string order. The same literal
     * strings are checked again in callInitCalls, so the two places must spell each key
     * identically.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;
    
    static {
        // Each key is bound to its own IndexedCall, and the number passed in is that call's index.
        synchronyCalls.put("EditorShowState.CANCELED_LAYER_EVENT", new IndexedCall(2));
        synchronyCalls.put("LoadState.SOURCE_INFO", new IndexedCall(3));
        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", new IndexedCall(4));
        workerThreadCalls = new TreeMap<>();
        // initCall sits apart from the three tables and is only exposed through getInitCall.
        initCall = new IndexedCall(5);
    }
    
    public static void dispatchSourceInfo(EventSetInterface stack, Object instance, boolean revert) {
        callSourceInfo(stack, instance, revert);
    }
    
    public static void dispatchInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        callInitCalls(stack, instance, revert);
    }
    
    public static void dispatchTouchEnd(EventSetInterface stack, Object instance, boolean revert) {
        callTouchEnd(stack, instance, revert);
    }
    
    public static void dispatchWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        callWorldTransformation(stack, instance, revert);
    }
    
    /**
     * The cast throws ClassCastException when instance is not a PaintGlLayer.
     */
    private static void callTouchEnd(EventSetInterface stack, Object instance, boolean revert) {
        ((PaintGlLayer)instance).onTouchEnd();
    }
    
    private static void callSourceInfo(EventSetInterface stack, Object instance, boolean revert) {
        ((PaintGlLayer)instance).onSourceInfoEvent();
    }
    
    /**
     * Reads the current EditorShowState from the event set at dispatch time and passes the whole
     * model to the layer.
     */
    private static void callWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        ((PaintGlLayer)instance).onWorldTransformationChanged(stack.getStateModel(EditorShowState.class));
    }
    
    /**
     * The transformation replay is posted through ThreadUtils.runOnMainThread, in line with its
     * main-thread table entry. onTouchEnd and onSourceInfoEvent run directly on the calling
     * thread, so this method does not fix their order relative to the posted task.
     */
    private static void callInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        PaintGlLayer object = (PaintGlLayer)instance;
        if (stack.hasInitCall("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new PaintGlLayerTransformTask(object, stack));
        }
        if (stack.hasInitCall("EditorShowState.CANCELED_LAYER_EVENT")) {
            object.onTouchEnd();
        }
        if (stack.hasInitCall("LoadState.SOURCE_INFO")) {
            object.onSourceInfoEvent();
        }
    }
    
    @NonNull
    @Override
    public Call getInitCall() {
        // Every accessor instance returns this same static object, and the map getters below
        // likewise return the shared static maps.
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
