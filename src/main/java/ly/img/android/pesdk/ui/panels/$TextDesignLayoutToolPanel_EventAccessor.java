/*
 * Routes a single event, TextDesignLayerSettings.CONFIG, to a TextDesignLayoutToolPanel. The
 * synchrony map holds that event's only entry, and the main-thread and worker maps stay empty.
 * Both the live event and the init path end in setSelection; the init path first checks that the
 * event set reports the key.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

public class $TextDesignLayoutToolPanel_EventAccessor implements EventAccessorInterface {

    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    /**
     * Returned by getInitCall; it is the Call that leads to setSelectionIfConfigured.
     */
    private static Call initCall = new MenuStickerEventCall(27);


    static {
        // Placed in the synchrony map rather than the main-thread map used by the other panels'
        // accessors.
        synchronyCalls.put("TextDesignLayerSettings.CONFIG", new MenuStickerEventCall(26));
    }

    public static void setSelectionCall(EventSetInterface esi, Object objectRaw, boolean revert) {
        doSetSelectionCall(esi, objectRaw, revert);
    }


    public static void setSelectionIfConfigured(EventSetInterface esi, Object objectRaw, boolean revert) {
        doSetSelectionIfConfigured(esi, objectRaw, revert);
    }

    /**
     * Ignores revert, so the selection is reset on reverts too.
     */
    private static void doSetSelectionCall(EventSetInterface esi, Object objectRaw, boolean revert) {
        TextDesignLayoutToolPanel object = (TextDesignLayoutToolPanel) objectRaw;
        object.setSelection();
    }

    /**
     * Runs setSelection directly, without runOnMainThread, so it executes on whatever thread
     * invokes the init call. If the event set does not report CONFIG, nothing happens.
     */
    private static void doSetSelectionIfConfigured(EventSetInterface esi, Object objectRaw, boolean revert) {
        final TextDesignLayoutToolPanel object = (TextDesignLayoutToolPanel) objectRaw;
        if (esi.hasInitCall("TextDesignLayerSettings.CONFIG")) {
            object.setSelection();
        }
    }


    /**
     * Returns the static field, shared by every instance.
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
