/*
 * Routes editor events to a BrushToolPanel that arrives as an untyped holder. Static tables map
 * event names to PanelEventAccessorCall objects: one synchronous entry for the layer touch end and
 * six main-thread entries. The getters return those same maps. Color events refresh the panel's
 * color item, and layer list and selection events refresh its layer order. Undo, redo and history
 * creation update its history buttons from HistoryState. A touch end does not save history at
 * once; it arms a timeout through the event set, and the save handler runs later with the
 * UiStateMenu model.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.TimeOutDispatcher;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $BrushToolPanel_EventAccessor implements EventAccessorInterface {

    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    /**
     * A single TimeOutDispatcher, built with 2, is shared by all panels. The touch-end handler and
     * the init check both pass this same object to setTimeOut.
     */
    private static final EventSetInterface.TimeOutCallback saveHistoryOnTouchEnd = new TimeOutDispatcher(2);

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    private static Call initCall;

    static {
        // This is the only entry in the synchronous table. Every other event here goes in the
        // main-thread table, and the worker table stays empty.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new PanelEventAccessorCall(0));

        // Calls 1 to 6 sit beside 0 for the synchronous entry and 7 for the init call, so each of
        // the eight calls in this class has its own number.
        mainThreadCalls.put("BrushSettings.COLOR", new PanelEventAccessorCall(1));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new PanelEventAccessorCall(2));
        mainThreadCalls.put("HistoryState.REDO", new PanelEventAccessorCall(3));
        mainThreadCalls.put("HistoryState.UNDO", new PanelEventAccessorCall(4));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new PanelEventAccessorCall(5));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new PanelEventAccessorCall(6));

        initCall = new PanelEventAccessorCall(7);
    }

    public static void onHistoryCreated(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onHistoryCreatedHandler(eventSet, holder, revert);
    }

    /**
     * This runs when the timeout armed by onTouchEndTimeoutHandler fires. That is why it takes no
     * revert flag.
     */
    private static void onTouchEndSaveHistoryHandler(final EventSetInterface eventSet,
                                                     final Object holder) {
        ((BrushToolPanel) holder).saveHistoryOnTouchEnd(
                eventSet.<UiStateMenu>getStateModel(UiStateMenu.class));


    }

    private static void onTouchEndTimeoutHandler(final EventSetInterface eventSet,
                                                 final Object holder,
                                                 final boolean revert) {
        // Saves nothing itself and ignores revert. It passes 30, the panel and the shared callback
        // to setTimeOut, so a repeated touch end goes through the same call with the same callback
        // object.
        eventSet.setTimeOut(30, (BrushToolPanel) holder, saveHistoryOnTouchEnd);
    }

    private static void onColorChangedHandler(final EventSetInterface eventSet,
                                              final Object holder,
                                              final boolean revert) {
        ((BrushToolPanel) holder).updateColorItem();


    }

    /**
     * History creation, undo and redo all end in the same onHistoryButtonStateChanged call with
     * the HistoryState model. The three handlers differ only in which event selects them.
     */
    private static void onHistoryCreatedHandler(final EventSetInterface eventSet,
                                                final Object holder,
                                                final boolean revert) {
        ((BrushToolPanel) holder).onHistoryButtonStateChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


    }

    public static void onColorChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onColorChangedHandler(eventSet, holder, revert);
    }

    private static void onUndoStateChangedHandler(final EventSetInterface eventSet,
                                                  final Object holder,
                                                  final boolean revert) {
        ((BrushToolPanel) holder).onHistoryButtonStateChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


    }

    public static void onUndoStateChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onUndoStateChangedHandler(eventSet, holder, revert);
    }

    /**
     * function:
     * EditorShowState.LAYER_TOUCH_END
     */
    public static void onTouchEndTimeout(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onTouchEndTimeoutHandler(eventSet, holder, revert);
    }

    /**
     * function:
     * EditorShowState.LAYER_TOUCH_END
     */
    public static void onTouchEndSaveHistory(final EventSetInterface eventSet, final Object holder) {
        onTouchEndSaveHistoryHandler(eventSet, holder);
    }

    /**
     * Both the layer-list handler and the selected-layer handler call onLayerOrderChange with no
     * arguments and ignore revert.
     */
    private static void onLayerListChangedHandler(final EventSetInterface eventSet,
                                                  final Object holder,
                                                  final boolean revert) {
        ((BrushToolPanel) holder).onLayerOrderChange();


    }

    public static void onLayerListChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onLayerListChangedHandler(eventSet, holder, revert);
    }

    /**
     * function:
     * LayerListSettings.LAYER_LIST, LayerListSettings.SELECTED_LAYER, HistoryState.UNDO, HistoryState.REDO, HistoryState.HISTORY_CREATED, EditorShowState.LAYER_TOUCH_END, BrushSettings.COLOR
     */
    public static void checkBrushStateOnMainThread(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        checkBrushStateOnMainThreadHandler(eventSet, holder, revert);
    }

    private static void onRedoStateChangedHandler(final EventSetInterface eventSet,
                                                  final Object holder,
                                                  final boolean revert) {
        ((BrushToolPanel) holder).onHistoryButtonStateChanged(
                eventSet.<HistoryState>getStateModel(HistoryState.class));


    }

    public static void onRedoStateChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onRedoStateChangedHandler(eventSet, holder, revert);
    }

    private static void onSelectedLayerChangedHandler(final EventSetInterface eventSet,
                                                      final Object holder,
                                                      final boolean revert) {
        ((BrushToolPanel) holder).onLayerOrderChange();


    }

    public static void onSelectedLayerChanged(final EventSetInterface eventSet, final Object holder, final boolean revert) {
        onSelectedLayerChangedHandler(eventSet, holder, revert);
    }

    private static void checkBrushStateOnMainThreadHandler(final EventSetInterface eventSet,
                                                           final Object holder,
                                                           final boolean revert) {
        final BrushToolPanel brushToolPanel = (BrushToolPanel) holder;

        // These are four independent if blocks, and each group that hasInitCall reports is
        // handled. One call can therefore issue up to three main-thread tasks and one timeout, in
        // this order: layer order, history buttons, timeout, color.
        if (eventSet.hasInitCall("LayerListSettings.LAYER_LIST") || eventSet.hasInitCall("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    brushToolPanel.onLayerOrderChange();


                }
            });
        }
        if (eventSet.hasInitCall("HistoryState.UNDO") || eventSet.hasInitCall("HistoryState.REDO") || eventSet.hasInitCall("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    // HistoryState is read when the task runs, not when it is posted.
                    brushToolPanel.onHistoryButtonStateChanged(
                            eventSet.<HistoryState>getStateModel(HistoryState.class));


                }
            });
        }
        if (eventSet.hasInitCall("EditorShowState.LAYER_TOUCH_END")) {
            // The touch-end case arms the same timeout as onTouchEndTimeoutHandler instead of
            // posting a task, so the history save still happens later through the shared callback.
            eventSet.setTimeOut(30, brushToolPanel, saveHistoryOnTouchEnd);
        }
        if (eventSet.hasInitCall("BrushSettings.COLOR")) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    brushToolPanel.updateColorItem();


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
