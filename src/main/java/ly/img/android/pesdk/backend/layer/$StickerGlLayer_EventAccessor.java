/*
 * Routes the transformation event to a StickerGlLayer, the only key this accessor registers, filed
 * in the main-thread table. The synchronous and worker tables stay empty.
 * dispatchWorldTransformation casts the instance and passes the current EditorShowState to
 * onWorldTransformationChanged. The init path replays that one callback on the main thread when
 * the event set flags the key.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $StickerGlLayer_EventAccessor implements EventAccessorInterface {
    /**
     * Nothing is ever put here, so getSynchronyCalls returns an empty map.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;
    
    static {
        // The key string must match the one tested in callInitCalls exactly.
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", new IndexedCall(6));
        workerThreadCalls = new TreeMap<>();
        initCall = new IndexedCall(7);
    }
    
    public static void dispatchInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        callInitCalls(stack, instance, revert);
    }
    
    public static void dispatchWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        callWorldTransformation(stack, instance, revert);
    }
    
    /**
     * Throws ClassCastException if instance is not a StickerGlLayer; EditorShowState is looked up
     * fresh on every dispatch.
     */
    private static void callWorldTransformation(EventSetInterface stack, Object instance, boolean revert) {
        ((StickerGlLayer)instance).onWorldTransformationChanged(stack.getStateModel(EditorShowState.class));
    }
    
    /**
     * Without the transformation init key this does nothing. With it, a
     * StickerGlLayerTransformTask carrying the layer and the whole event set is posted via
     * ThreadUtils.runOnMainThread.
     */
    private static void callInitCalls(EventSetInterface stack, Object instance, boolean revert) {
        StickerGlLayer object = (StickerGlLayer)instance;
        if (stack.hasInitCall("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new StickerGlLayerTransformTask(object, stack));
        }
    }
    
    @NonNull
    @Override
    public Call getInitCall() {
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
