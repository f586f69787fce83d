/*
 * Routes editor events to a TextDesignGlLayer. The TransformSettings horizontal-flip key sits in
 * the synchronous table and the EditorShowState transformation key in the main-thread table. Each
 * dispatch method casts the untyped instance and passes the relevant state model, read from the
 * event set at call time, to the layer. The init path replays both callbacks for whichever keys
 * the event set flags, posting the transformation one to the main thread.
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

public class $TextDesignGlLayer_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;
    
    static {
        // Flip handling runs on the dispatching thread, while the transformation entry below is
        // filed under the main thread.
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", new IndexedCall(8));
        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", new IndexedCall(9));
        workerThreadCalls = new TreeMap<>();
        initCall = new IndexedCall(10);
    }
    
    public static void dispatchWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        callWorldTransformation(stack, instance, revert);
    }
    
    public static void dispatchFlipImage(EventSetInterface stack, Object instance, boolean revert) {
        callFlipImage(stack, instance, revert);
    }
    
    public static void dispatchInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        callInitCalls(stack, instance, revert);
    }
    
    /**
     * Passes the whole TransformSettings model rather than a flip flag, and throws
     * ClassCastException if instance is not a TextDesignGlLayer.
     */
    private static void callFlipImage(EventSetInterface stack, Object instance, boolean revert) {
        ((TextDesignGlLayer)instance).onFlipImage(stack.getStateModel(TransformSettings.class));
    }
    
    /**
     * Same pattern as callFlipImage, with EditorShowState as the model handed over.
     */
    private static void callWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        ((TextDesignGlLayer)instance).onWorldTransformationChanged(stack.getStateModel(EditorShowState.class));
    }
    
    /**
     * The transformation replay is posted through ThreadUtils.runOnMainThread, but onFlipImage
     * runs directly on the calling thread. When both keys are flagged, this method therefore does
     * not decide which callback lands first.
     */
    private static void callInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        TextDesignGlLayer object = (TextDesignGlLayer)instance;
        if (stack.hasInitCall("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new TextDesignGlLayerTransformTask(object, stack));
        }
        if (stack.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
            object.onFlipImage(stack.getStateModel(TransformSettings.class));
        }
    }
    
    @NonNull
    @Override
    public Call getInitCall() {
        // Returns the shared static instance, the same for every accessor object.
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
