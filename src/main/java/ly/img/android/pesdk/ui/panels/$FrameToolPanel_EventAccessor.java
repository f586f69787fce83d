/*
 * Connects aspect-ratio changes to a FrameToolPanel that arrives as an untyped holder. The static
 * tables hold a single main-thread entry for TransformSettings.ASPECT and an init call, and the
 * getters return them as they are. The event handler and the init check both pass the
 * TransformSettings model to onAspectChange. The check does so on the main thread, and only when
 * eventSet.hasInitCall reports the ASPECT event; revert is ignored throughout.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $FrameToolPanel_EventAccessor implements EventAccessorInterface {

    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    private static Call initCall;

    static {
        // Call numbers 18 and 19 overlap none of the numbers used by the other accessors in this
        // package shown here.
        mainThreadCalls.put("TransformSettings.ASPECT", new PanelEventAccessorCall(18));

        initCall = new PanelEventAccessorCall(19);
    }

    /**
     * The cast requires holder to be a FrameToolPanel, and eventSet supplies the TransformSettings
     * model passed on to it.
     */
    private static void onAspectChangedHandler(final EventSetInterface eventSet,
                                               final Object holder,
                                               final boolean revert) {


        ((FrameToolPanel) holder).onAspectChange(
                eventSet.<TransformSettings>getStateModel(TransformSettings.class));
    }

    public static void onAspectChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onAspectChangedHandler(eventSet, holder, revert);
    }

    /**
     * function:
     * TransformSettings.ASPECT
     */
    public static void checkAspectOnMainThread(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        checkAspectOnMainThreadHandler(eventSet, holder, revert);
    }

    private static void checkAspectOnMainThreadHandler(final EventSetInterface eventSet,
                                                       final Object holder,
                                                       final boolean revert) {
        final FrameToolPanel frameToolPanel = (FrameToolPanel) holder;

        if (eventSet.hasInitCall("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {


                    // TransformSettings is fetched inside run, when the main thread runs the task
                    // rather than when it was posted.
                    frameToolPanel.onAspectChange(
                            eventSet.<TransformSettings>getStateModel(TransformSettings.class));
                }
            });
        }
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        // Returns the static map itself, not a copy, so a change made by any caller is seen by
        // every accessor of this class.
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
