/*
 * Uploads RoxLoadOperation's image to a texture when EditorShowState.IMAGE_RECT fires. That single
 * event is filed under workerThreadCalls rather than synchronyCalls, with EventCallDispatcher
 * index 14, and index 15 serves as the init call. EventCallDispatcher routes 14 to
 * uploadImageOnWorker and 15 to onInit. Each casts the untyped instance and forwards to a private
 * helper.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

public class $RoxLoadOperation_EventAccessor implements ly.img.android.pesdk.backend.model.EventAccessorInterface
{
    /**
     * Static and shared by every accessor object. synchronyCalls and mainThreadCalls get no
     * entries, so their getters return empty maps.
     */
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> synchronyCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> mainThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> workerThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static ly.img.android.pesdk.backend.model.EventAccessorInterface.Call initCall;

    static {
        // Index 14 must match the EventCallDispatcher case that calls uploadImageOnWorker, and 15
        // the case that calls onInit.
        workerThreadCalls.put("EditorShowState.IMAGE_RECT", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(14));
        initCall = new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(15);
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
     * The cast throws ClassCastException if obj is not a RoxLoadOperation.
     */
    public static void uploadImageOnWorker(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        uploadImageFromWorker(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation) obj, revert);
    }

    public static void onInit(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleInit(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation) obj, revert);
    }

    private static final void uploadImageFromWorker(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation instance, boolean revert) {
        // The upload runs only when the call arrives with revert false. A call from an undo
        // or redo returns without uploading.
        if (revert) {
            return;
        }
        // Registered only in workerThreadCalls, so only the dispatch that reads that map reaches
        // this upload.
        instance.uploadImageToTexture();
    }

    private static final void handleInit(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation instance, boolean revert) {
    }

    @NonNull
    @java.lang.Override()
    public ly.img.android.pesdk.backend.model.EventAccessorInterface.Call getInitCall() {
        // Returns the index 15 dispatcher, which reaches onInit.
        return initCall;
    }
}
