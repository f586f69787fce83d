/*
 * Connects the pipette color event to a ColorOptionToolPanel that arrives as an untyped holder.
 * Static tables hold one main-thread entry keyed ColorPipetteState.COLOR and an init call, and the
 * getters return them directly; the synchronous and worker tables stay empty. Both the event
 * handler and the init check end in setPipetteColor with no arguments. The check posts that call
 * to the main thread only when eventSet.hasInitCall reports the COLOR event.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $ColorOptionToolPanel_EventAccessor implements EventAccessorInterface {

    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    private static Call initCall;

    static {
        // Call 8 serves the event and call 9 the init call, so the two stay distinct.
        mainThreadCalls.put("ColorPipetteState.COLOR", new PanelEventAccessorCall(8));

        initCall = new PanelEventAccessorCall(9);
    }

    /**
     * function:
     * ColorPipetteState.COLOR
     */
    public static void checkPipetteColorOnMainThread(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        checkPipetteColorOnMainThreadHandler(eventSet, holder, revert);
    }

    /**
     * eventSet and revert are ignored. The cast requires holder to be a ColorOptionToolPanel.
     */
    private static void onPipetteColorSetHandler(final EventSetInterface eventSet,
                                                 final Object holder,
                                                 final boolean revert) {


        ((ColorOptionToolPanel) holder).setPipetteColor();
    }

    public static void onPipetteColorSet(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onPipetteColorSetHandler(eventSet, holder, revert);
    }

    private static void checkPipetteColorOnMainThreadHandler(final EventSetInterface eventSet,
                                                             final Object holder,
                                                             final boolean revert) {
        final ColorOptionToolPanel colorOptionToolPanel = (ColorOptionToolPanel) holder;

        // When hasInitCall is false for COLOR, nothing is posted and the panel is not touched.
        if (eventSet.hasInitCall("ColorPipetteState.COLOR")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {


                    colorOptionToolPanel.setPipetteColor();
                }
            });
        }
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        // Returns the static map itself, not a copy, so every accessor of this class shares it.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
