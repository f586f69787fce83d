/*
 * Registers event names against call objects for an EditorActivity in static TreeMaps shared by
 * all accessor instances: one synchronous entry, eleven main-thread entries, no worker-thread
 * entries and one init call. The static methods cast the target object to EditorActivity and
 * forward to one of its handlers. runInitCallsOnMainThread checks which of the event names the
 * event set holds as init calls and replays the matching handlers, posting most of them to the
 * main thread. Save clicks are handled synchronously there and in the map.
 */
package ly.img.android.pesdk.ui.activity;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $EditorActivity_EventAccessor implements EventAccessorInterface{

    /**
     * TreeMap keeps its keys in string order, so the order of the put calls in the static block
     * does not set the iteration order. Getters return these live maps.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * The field initializer runs before the static block, so the assignment at the end of that
     * block is the value that stays.
     */
    private static Call initCall = null;

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }


    /**
     * Same effect as openForceTool below, since both call editorActivity.openForceTool().
     */
    public static void openForceToolFromMenu(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.openForceTool();
    }

    public static void onCloseClicked(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.onCloseClicked();
    }

    public static void onCancelClicked(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.onCancelClicked();
    }

    public static void openForceTool(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.openForceTool();
    }

    public static void setScreenOrientation(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.setScreenOrientation();
    }

    public static void onSaveClicked(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.onSaveClicked();
    }

    /**
     * Runs on whatever thread calls it and has the same body as checkLoadingErrorDialog.
     */
    public static void checkLoadingErrorDialogOnMain(EventSetInterface eventSetInterface,
            Object o, boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.showLoadingErrorDialogIfNecessary();
    }

    public static void onSourceInfoReady(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.onSourceInfoReady();
    }

    public static void onAcceptClicked(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.onAcceptClicked();
    }

    public static void checkLoadingErrorDialog(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.showLoadingErrorDialogIfNecessary();
    }

    public static void onEnterMainMenu(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        // The handler gets the LayerListSettings model, which is fetched from the event set at
        // call time.
        editorActivity.onEnterMainMenu(eventSetInterface.getStateModel(LayerListSettings.class));
    }

    public static void onExportRenderingStarts(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        editorActivity.onExportRenderingStarts();
    }

    /**
     * The activity is cast once and captured by each Runnable. Each condition group posts its
     * handler at most once, even when several of its keys match. For example, an event set holding
     * both "LoadState.SOURCE_IS_BROKEN" and "LoadState.SOURCE_IS_UNSUPPORTED" posts a single
     * error-dialog check. Registered keys that are not checked here, such as the orientation mode
     * change and the accept, cancel, close and enter-ground clicks, are not replayed at init.
     */
    public static void runInitCallsOnMainThread(EventSetInterface eventSetInterface, Object o,
            boolean revert) {
        EditorActivity editorActivity = (EditorActivity) o;
        if (eventSetInterface.hasInitCall("LoadState.SOURCE_IS_BROKEN")|| eventSetInterface.hasInitCall("LoadState.SOURCE_IS_UNSUPPORTED")) {
        ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
        editorActivity.showLoadingErrorDialogIfNecessary();
        }
        });
        }
        if (eventSetInterface.hasInitCall("LoadState.IS_READY")) {
        ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
        editorActivity.onSourceInfoReady();
        }
        });
        }
        // Either a changed image rect or leaving a tool leads to one screen orientation update.
        if (eventSetInterface.hasInitCall("EditorShowState.IMAGE_RECT")|| eventSetInterface.hasInitCall("UiStateMenu.LEAVE_TOOL")) {
        ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
        editorActivity.setScreenOrientation();
        }
        });
        }
        if (eventSetInterface.hasInitCall("EditorSaveState.EXPORT_START_IN_BACKGROUND")) {
        ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
        editorActivity.onExportRenderingStarts();
        }
        });
        }
        // The save click runs directly on the calling thread rather than being posted, which
        // matches its registration in the synchronous map.
        if (eventSetInterface.hasInitCall("UiStateMenu.SAVE_CLICKED")) {
        editorActivity.onSaveClicked();
        }
    }

    static {
        // Only the save-click event goes in the synchronous map, and the worker-thread map gets no
        // entries at all.
        synchronyCalls.put(
        "UiStateMenu.SAVE_CLICKED",
        new EventCallDispatcher2(23));
        // The first six main-thread entries use EventAccessorCall with indices 0 to 5 in the order
        // they are put. The UiStateMenu entries after them use EventCallDispatcher2.
        mainThreadCalls.put(
        "EditorSaveState.EXPORT_START_IN_BACKGROUND",
        new EventAccessorCall( 0));
        mainThreadCalls.put(
        "EditorShowState.IMAGE_RECT",
        new EventAccessorCall( 1));
        mainThreadCalls.put(
        "LoadState.IS_READY",
        new EventAccessorCall( 2));
        mainThreadCalls.put(
        "LoadState.SOURCE_IS_BROKEN",
        new EventAccessorCall( 3));
        mainThreadCalls.put(
        "LoadState.SOURCE_IS_UNSUPPORTED",
        new EventAccessorCall( 4));
        mainThreadCalls.put(
        "UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE",
        new EventAccessorCall( 5));
        mainThreadCalls.put(
        "UiStateMenu.ACCEPT_CLICKED",
        new EventCallDispatcher2(24));
        mainThreadCalls.put(
        "UiStateMenu.CANCEL_CLICKED",
        new EventCallDispatcher2(25));
        mainThreadCalls.put(
        "UiStateMenu.CLOSE_CLICKED",
        new EventCallDispatcher2(26));
        mainThreadCalls.put(
        "UiStateMenu.ENTER_GROUND",
        new EventCallDispatcher2(27));
        mainThreadCalls.put(
        "UiStateMenu.LEAVE_TOOL",
        new EventCallDispatcher2(28));
        initCall = new EventCallDispatcher2(29);
    }
}
