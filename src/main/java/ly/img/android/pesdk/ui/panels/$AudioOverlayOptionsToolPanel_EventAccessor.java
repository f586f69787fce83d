/*
 * Routes editor events to an AudioOverlayOptionsToolPanel that arrives as an untyped holder. A
 * static block fills three call tables keyed by event name, plus an init call, and the getters
 * hand those same static maps to the event system. Each public static entry point forwards to a
 * private handler, which casts the holder and calls one panel method. History, video and
 * audio-overlay events refresh the menu from the HistoryState model. Mute and tool-stack events
 * refresh visibility from the UiStateMenu model, but only when revert is false. The check method
 * runs the menu refresh on the main thread when eventSet.hasInitCall reports any of six event
 * names.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.activity.EventAccessorCall;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $AudioOverlayOptionsToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * The map is static, so every instance shares it. Nothing in this class adds to it, so
     * getSynchronyCalls returns it empty unless a caller fills the map it returns.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    private static Call initCall;

    static {
        // Keys are "Model.EVENT" strings, and the TreeMap keeps them sorted by name. Each value is
        // an EventAccessorCall built from its own integer, here 20 to 27. No key repeats, so no
        // put replaces an earlier entry.
        mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", new EventAccessorCall(20));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new EventAccessorCall(21));
        mainThreadCalls.put("HistoryState.REDO", new EventAccessorCall(22));
        mainThreadCalls.put("HistoryState.UNDO", new EventAccessorCall(23));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", new EventAccessorCall(24));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new EventAccessorCall(25));
        mainThreadCalls.put("VideoState.VIDEO_START", new EventAccessorCall(26));
        mainThreadCalls.put("VideoState.VIDEO_STOP", new EventAccessorCall(27));

        // The same event name also sits in the worker-thread table with its own call, 28, so
        // AUDIO_OVERLAY_SELECTED has an entry in two maps.
        workerThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", new EventAccessorCall(28));
        // This field is assigned once, here, before any static method or getter can run. That is
        // what lets getInitCall promise a non-null result even though the field is not final.
        initCall = new EventAccessorCall(29);
    }

    /**
     * Public entry points like this one only forward their three arguments to the private handler
     * of the same name. The holder must be an AudioOverlayOptionsToolPanel, or the cast inside
     * throws ClassCastException.
     */
    public static void onAudioOverlaySelected(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onAudioOverlaySelectedHandler(eventSet, holder, revert);
    }

    /**
     * function:
     * HistoryState.UNDO, HistoryState.REDO, HistoryState.HISTORY_CREATED, TrimSettings.MUTE_STATE, VideoState.VIDEO_START, VideoState.VIDEO_STOP
     */
    public static void checkStateOnMainThread(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        checkStateOnMainThreadHandler(eventSet, holder, revert);
    }

    public static void onHistoryCreated(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onHistoryCreatedHandler(eventSet, holder, revert);
    }

    public static void onOverlayAudioChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onOverlayAudioChangedHandler(eventSet, holder, revert);
    }

    public static void onToolStackChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onToolStackChangedHandler(eventSet, holder, revert);
    }

    public static void onVideoStart(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onVideoStartHandler(eventSet, holder, revert);
    }

    public static void onUndoRedo(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onUndoRedoHandler(eventSet, holder, revert);
    }

    public static void onVideoStop(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onVideoStopHandler(eventSet, holder, revert);
    }

    public static void onMuteStateChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onMuteStateChangedHandler(eventSet, holder, revert);
    }

    public static void onHistoryRedo(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onHistoryRedoHandler(eventSet, holder, revert);
    }

    private static void onHistoryRedoHandler(final EventSetInterface eventSet,
                                             final Object holder,
                                             final boolean revert) {
        ((AudioOverlayOptionsToolPanel) holder).onMenuChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


    }

    private static void onMuteStateChangedHandler(final EventSetInterface eventSet,
                                                  final Object holder,
                                                  final boolean revert) {
        final AudioOverlayOptionsToolPanel audioOverlayOptionsToolPanel = (AudioOverlayOptionsToolPanel) holder;

        // Visibility is recomputed only when revert is false. With revert true, this event
        // does nothing.
        if (!revert) {
            // The panel receives the UiStateMenu model from the event set as its input.
            audioOverlayOptionsToolPanel.onUpdateVisibility(
                    eventSet.<UiStateMenu>getStateModel(UiStateMenu.class));
        }
    }

    private static void onVideoStartHandler(final EventSetInterface eventSet,
                                            final Object holder,
                                            final boolean revert) {
        ((AudioOverlayOptionsToolPanel) holder).onMenuChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


    }

    private static void onVideoStopHandler(final EventSetInterface eventSet,
                                           final Object holder,
                                           final boolean revert) {
        ((AudioOverlayOptionsToolPanel) holder).onMenuChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


    }

    /**
     * eventSet and revert are not used. The panel is only called with no arguments.
     */
    private static void onOverlayAudioChangedHandler(final EventSetInterface eventSet,
                                                     final Object holder,
                                                     final boolean revert) {


        ((AudioOverlayOptionsToolPanel) holder).onOverlayAudioChange();
    }

    private static void checkStateOnMainThreadHandler(final EventSetInterface eventSet,
                                                      final Object holder,
                                                      final boolean revert) {
        final AudioOverlayOptionsToolPanel audioOverlayOptionsToolPanel = (AudioOverlayOptionsToolPanel) holder;

        // The six hasInitCall checks are joined by ||, so evaluation stops at the first match. For
        // example, when both UNDO and VIDEO_STOP are reported, only one refresh is posted.
        // TOOL_STACK_CHANGED and AUDIO_OVERLAY_SELECTED are not among the names checked.
        if (eventSet.hasInitCall("HistoryState.UNDO") || eventSet.hasInitCall("HistoryState.REDO") || eventSet.hasInitCall("HistoryState.HISTORY_CREATED") || eventSet.hasInitCall("TrimSettings.MUTE_STATE") || eventSet.hasInitCall("VideoState.VIDEO_START") || eventSet.hasInitCall("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    // HistoryState is fetched inside run. The panel therefore gets the model that
                    // the event set returns when the task runs, not when it was posted.
                    audioOverlayOptionsToolPanel.onMenuChanged(
                            eventSet.<HistoryState>getStateModel(HistoryState.class));


                }
            });
        }
    }

    /**
     * Audio-overlay selection reuses the same refresh as the history and video events: the panel
     * gets the HistoryState model, and revert has no effect.
     */
    private static void onAudioOverlaySelectedHandler(final EventSetInterface eventSet,
                                                      final Object holder,
                                                      final boolean revert) {
        ((AudioOverlayOptionsToolPanel) holder).onMenuChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));

    }

    private static void onHistoryCreatedHandler(final EventSetInterface eventSet,
                                                final Object holder,
                                                final boolean revert) {
        ((AudioOverlayOptionsToolPanel) holder).onMenuChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


    }

    private static void onToolStackChangedHandler(final EventSetInterface eventSet,
                                                  final Object holder,
                                                  final boolean revert) {
        final AudioOverlayOptionsToolPanel audioOverlayOptionsToolPanel = (AudioOverlayOptionsToolPanel) holder;

        // Same rule as the mute handler: only revert == false triggers the visibility update.
        if (!revert) {
            audioOverlayOptionsToolPanel.onUpdateVisibility(
                    eventSet.<UiStateMenu>getStateModel(UiStateMenu.class));
        }
    }

    private static void onUndoRedoHandler(final EventSetInterface eventSet,
                                          final Object holder,
                                          final boolean revert) {
        ((AudioOverlayOptionsToolPanel) holder).onMenuChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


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
