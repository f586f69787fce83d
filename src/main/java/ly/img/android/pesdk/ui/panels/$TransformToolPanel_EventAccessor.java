/*
 * Routes two transform events, TransformSettings.ASPECT and TransformSettings.HORIZONTAL_FLIP, to
 * a TransformToolPanel, both through the main-thread map; the synchrony and worker maps stay
 * empty. The live handlers call onAspectChanged or updateUi directly and ignore the revert flag.
 * The init path, dispatchAspectAndFlip, checks hasInitCall for each key and hands the matching
 * panel call to the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TransformToolPanel_EventAccessor implements EventAccessorInterface {

    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    /**
     * Returned by getInitCall; it is built from TextTransformEventCall, as are both map entries.
     */
    private static Call initCall = new TextTransformEventCall(21);


    static {
        // These two keys must match the strings tested in doDispatchAspectAndFlip for the init
        // replay to cover them.
        mainThreadCalls.put("TransformSettings.ASPECT", new TextTransformEventCall(19));
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", new TextTransformEventCall(20));
    }

    public static void updateUi(EventSetInterface esi, Object objectRaw, boolean revert) {
        doUpdateUi(esi, objectRaw, revert);
    }


    public static void onAspectChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        doOnAspectChanged(esi, objectRaw, revert);
    }


    public static void dispatchAspectAndFlip(EventSetInterface esi, Object objectRaw, boolean revert) {
        doDispatchAspectAndFlip(esi, objectRaw, revert);
    }

    /**
     * Throws ClassCastException if objectRaw is not a TransformToolPanel; revert is not consulted.
     */
    private static void doOnAspectChanged(EventSetInterface esi, Object objectRaw, boolean revert) {
        TransformToolPanel object = (TransformToolPanel) objectRaw;
        object.onAspectChanged();
    }

    private static void doUpdateUi(EventSetInterface esi, Object objectRaw, boolean revert) {
        TransformToolPanel object = (TransformToolPanel) objectRaw;
        object.updateUi();
    }

    /**
     * Each key is tested on its own, so zero, one or two runnables are posted.
     */
    private static void doDispatchAspectAndFlip(EventSetInterface esi, Object objectRaw, boolean revert) {
        final TransformToolPanel object = (TransformToolPanel) objectRaw;
        // Flip is tested before aspect, so when both are reported, updateUi is handed to
        // runOnMainThread before onAspectChanged.
        if (esi.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.updateUi();
                }
            });
        }
        if (esi.hasInitCall("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onAspectChanged();
                }
            });
        }
    }


    /**
     * Returns the shared static field; every accessor instance sees the same Call.
     */
    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }


}
