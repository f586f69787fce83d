/*
 * Lets RoxWatermarkOperation react to changes in watermark alignment, image, inset and size. The
 * static block files the four keys under synchronyCalls and sets the init call. All five are
 * EventCallDispatcher2 objects, with indices 2 to 6, rather than EventCallDispatcher ones. The
 * public on* entry points cast the untyped instance to RoxWatermarkOperation and forward to
 * private helpers. Those helpers call invalidatePosition, invalidateImageSource or
 * invalidateImageSize on it.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

public class $RoxWatermarkOperation_EventAccessor implements ly.img.android.pesdk.backend.model.EventAccessorInterface
{
    /**
     * Static and shared. Only synchronyCalls is filled, so the main-thread and worker-thread
     * getters return empty maps.
     */
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> synchronyCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> mainThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> workerThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static ly.img.android.pesdk.backend.model.EventAccessorInterface.Call initCall;

    static {
        // In EventCallDispatcher the numbers 2 to 6 reach the filter and focus accessors instead.
        // These entries therefore depend on staying EventCallDispatcher2 objects.
        synchronyCalls.put("WatermarkSettings.ALIGNMENT", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2(2));
        synchronyCalls.put("WatermarkSettings.IMAGE", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2(3));
        synchronyCalls.put("WatermarkSettings.INSET", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2(4));
        synchronyCalls.put("WatermarkSettings.SIZE", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2(5));
        // The init call is an EventCallDispatcher2 too, with number 6.
        initCall = new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2(6);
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
     * Each entry point casts obj, and an object of another class makes the cast throw
     * ClassCastException.
     */
    public static void onSizeChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleSizeChanged(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation) obj, revert);
    }

    public static void onInsetChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleInsetChanged(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation) obj, revert);
    }

    public static void onAlignmentChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleAlignmentChanged(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation) obj, revert);
    }

    public static void onImageChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleImageChanged(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation) obj, revert);
    }

    public static void onInitPosition(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleInitPosition(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation) obj, revert);
    }

    /**
     * Init and an alignment change both call invalidatePosition, so init treats the position as an
     * alignment change would.
     */
    private static final void handleInitPosition(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation instance, boolean revert) {
        instance.invalidatePosition();
    }

    /**
     * An image change invalidates only the image source. Size and position go through their own
     * helpers.
     */
    private static final void handleImageChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation instance, boolean revert) {
        instance.invalidateImageSource();
    }

    private static final void handleAlignmentChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation instance, boolean revert) {
        instance.invalidatePosition();
    }

    /**
     * A size change calls invalidateImageSize alone, not invalidatePosition. All of these helpers
     * ignore revert.
     */
    private static final void handleSizeChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation instance, boolean revert) {
        instance.invalidateImageSize();
    }

    private static final void handleInsetChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation instance, boolean revert) {
    }

    @NonNull
    @java.lang.Override()
    public ly.img.android.pesdk.backend.model.EventAccessorInterface.Call getInitCall() {
        // Returns the EventCallDispatcher2 built with 6 in the static block.
        return initCall;
    }
}
