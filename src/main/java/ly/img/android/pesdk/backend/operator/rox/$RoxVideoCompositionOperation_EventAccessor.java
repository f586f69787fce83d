/*
 * Connects RoxVideoCompositionOperation to playback, seek, export, source, reorder and editor
 * lifecycle events. The static block files eight keys under synchronyCalls and five under
 * workerThreadCalls. Each key carries an index that EventCallDispatcher or EventCallDispatcher2
 * turns back into a call to a public entry point here, which casts the untyped instance and
 * usually forwards to a private handle* method. Video start, video stop and both synchronous
 * export events call onAudioStateShouldChange. The worker-thread EXPORT_DONE handler does not act
 * at once: it hands the shared onVideoExportDone callback to eventSet.setTimeOut.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

/**
 * Wires RoxVideoCompositionOperation to video, export, load, resume, pause and shutdown events.
 * EXPORT_DONE is registered twice: synchronously for the audio state, and on the worker thread to
 * schedule a timeout.
 */
public class $RoxVideoCompositionOperation_EventAccessor implements ly.img.android.pesdk.backend.model.EventAccessorInterface
{
    /**
     * Built once and reused for every instance, since it is static. The worker-thread EXPORT_DONE
     * handler passes it to setTimeOut.
     */
    private static final ly.img.android.pesdk.backend.model.EventSetInterface.TimeOutCallback onVideoExportDone = new ly.img.android.pesdk.backend.model.state.TimeOutDispatcher(1);
    /**
     * All four static maps and initCall are shared by every accessor object. mainThreadCalls gets
     * no entries, so getMainThreadCalls returns an empty map.
     */
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> synchronyCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> mainThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static final java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call> workerThreadCalls = new java.util.TreeMap<java.lang.String, ly.img.android.pesdk.backend.model.EventAccessorInterface.Call>();
    private static ly.img.android.pesdk.backend.model.EventAccessorInterface.Call initCall;

    static {
        // Indices 20 to 31 must match EventCallDispatcher. Index 29 has no case of its own and
        // reaches requestNextFrame through the default branch.
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(26));
        synchronyCalls.put("EditorSaveState.EXPORT_START", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(27));
        synchronyCalls.put("LoadSettings.SOURCE", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(28));
        synchronyCalls.put("VideoState.REQUEST_NEXT_FRAME", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(29));
        // SEEK_START and SEEK_STOP use EventCallDispatcher2. In EventCallDispatcher the same
        // numbers 0 and 1 reach the filter accessor instead, so the dispatcher class matters as
        // much as the number.
        synchronyCalls.put("VideoState.SEEK_START", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2(0));
        synchronyCalls.put("VideoState.SEEK_STOP", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2(1));
        // 20 reaches onVideoStarted and 21 onVideoStopped.
        synchronyCalls.put("VideoState.VIDEO_START", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(20));
        synchronyCalls.put("VideoState.VIDEO_STOP", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(21));
        // Keys are unique only within one map, so this put does not replace the synchronous
        // EXPORT_DONE entry at index 26. Index 22 reaches scheduleExportTimeout.
        workerThreadCalls.put("EditorSaveState.EXPORT_DONE", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(22));
        // 23 reaches onEditorResume, 24 onVideoReorder, and 25, the init call, reaches
        // onInitSourceLoaded.
        workerThreadCalls.put("EditorShowState.RESUME", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(23));
        // The preview's sound pauses with the editor and stops when it shuts down.
        workerThreadCalls.put("EditorShowState.PAUSE", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(30));
        // 30 reaches onEditorPause and 31 onEditorShutdown. Both call the operation directly
        // rather than through a private handle method.
        workerThreadCalls.put("EditorShowState.SHUTDOWN", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(31));
        workerThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(24));
        initCall = new ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher(25);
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
     * Forwards to onVideoExportRequestNextFrame. Any index missing from the EventCallDispatcher
     * switch also lands here, so obj must then be a RoxVideoCompositionOperation or the cast
     * throws ClassCastException.
     */
    public static void requestNextFrame(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleRequestNextFrame(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    /**
     * Reached through index 22, the worker-thread EXPORT_DONE entry.
     */
    public static void scheduleExportTimeout(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleScheduleExportTimeout(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    /**
     * Unlike the other entry points it has no revert parameter, and no
     * EventCallDispatcher case calls it.
     */
    public static void onVideoExportDone(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj) {
        handleVideoExportDone(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj);
    }

    /**
     * Reached through index 25, the init call.
     */
    public static void onInitSourceLoaded(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleInitSourceLoaded(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    /**
     * Reached through index 26, the synchronous EXPORT_DONE entry.
     */
    public static void onExportDoneAudioState(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleAudioStateChange(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    public static void onSourceChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleSourceChanged(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    public static void onVideoReorder(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleVideoReorder(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    public static void onSeekAudioStateChange(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleSeekAudioStateChange(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    /**
     * Reached through index 27, EXPORT_START.
     */
    public static void onVideoExportStarted(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleVideoExportStarted(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    public static void onSeekStopAudioStateChange(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleSeekStopAudioStateChange(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    public static void onEditorResume(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleEditorResume(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    public static void onEditorPause(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        ((ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj).onPauseEditor();
    }

    public static void onEditorShutdown(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        ((ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj).onShutdownEditor();
    }

    public static void onVideoStopped(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleVideoStopped(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    public static void onVideoStarted(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, Object obj, boolean revert) {
        handleVideoStarted(eventSet, (ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation) obj, revert);
    }

    /**
     * Calls the operation's own onVideoExportDone with no revert flag. It is the helper behind the
     * two-argument entry point, not behind any dispatcher index.
     */
    private static final void handleVideoExportDone(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance) {
        instance.onVideoExportDone();
    }

    /**
     * Ignores revert, so an undo or redo also reaches onAudioStateShouldChange. The seek,
     * seek-stop, video-start and video-stop helpers below do the same.
     */
    private static final void handleAudioStateChange(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onAudioStateShouldChange();
    }

    private static final void handleEditorResume(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onResumeEditor();
    }

    private static final void handleVideoReorder(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onVideoReorder();
    }

    /**
     * At init, calls sourceChanged only when eventSet reports an init call for
     * LoadSettings.SOURCE, the key index 28 listens to. Otherwise init leaves the source
     * untouched. Renaming that key means changing both strings.
     */
    private static final void handleInitSourceLoaded(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        if (
            eventSet.hasInitCall("LoadSettings.SOURCE")
            ) {
            instance.sourceChanged();
        }
    }

    /**
     * The audio-state call comes first, so onVideoExportStarts runs only after
     * onAudioStateShouldChange has returned.
     */
    private static final void handleVideoExportStarted(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onAudioStateShouldChange();
        instance.onVideoExportStarts();
    }

    /**
     * Reached through index 28. Unlike the init path, it calls sourceChanged without checking
     * hasInitCall.
     */
    private static final void handleSourceChanged(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.sourceChanged();
    }

    private static final void handleRequestNextFrame(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onVideoExportRequestNextFrame();
    }

    private static final void handleSeekAudioStateChange(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onAudioStateShouldChange();
    }

    private static final void handleSeekStopAudioStateChange(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onAudioStateShouldChange();
    }

    private static final void handleVideoStarted(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onAudioStateShouldChange();
    }

    private static final void handleVideoStopped(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        instance.onAudioStateShouldChange();
    }

    /**
     * Passes 1000, this instance and the shared onVideoExportDone callback to eventSet.setTimeOut.
     * Apart from that, the helper does nothing with the instance.
     */
    private static final void handleScheduleExportTimeout(ly.img.android.pesdk.backend.model.EventSetInterface eventSet, ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation instance, boolean revert) {
        eventSet.setTimeOut(1000, instance, onVideoExportDone);
    }

    @NonNull
    @java.lang.Override()
    public ly.img.android.pesdk.backend.model.EventAccessorInterface.Call getInitCall() {
        // Returns the index 25 dispatcher, which reaches onInitSourceLoaded.
        return initCall;
    }
}
