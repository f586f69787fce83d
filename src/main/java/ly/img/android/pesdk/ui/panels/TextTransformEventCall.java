/*
 * Routes an event call to one static handler, chosen by a number fixed when the object is built.
 * The handlers live in three accessor classes, for the text design option, transform and video
 * composition panels. The constructor stores the selector once, and each later call to call()
 * passes its event set, receiver and revert flag straight to the handler that the switch picks.
 * The object keeps no other state, so repeated calls on one instance always reach the same
 * handler.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Dispatches an event call to one of the event accessor handlers, chosen by the selector.
 */
public final class TextTransformEventCall implements EventAccessorInterface.Call {
    /**
     * Set only in the constructor and final, so the choice of handler cannot change between calls
     * on the same instance.
     */
    public final int selector;

    /**
     * Any int is accepted here without a check. A value with no case of its own does not fail now;
     * it is routed by the default branch when call() runs.
     */
    public TextTransformEventCall(int methodSelector) {
        this.selector = methodSelector;
    }

    /**
     * All three arguments are passed through unchanged. The chosen handler alone decides what to
     * do with the receiver and the revert flag.
     */
    @Override
    public final void call(final EventSetInterface eventSet, final Object receiver, final boolean revert) {
        // Selectors 0 to 8 go to TextDesignOptionToolPanel, 19 to 21 to TransformToolPanel, and 22
        // and above to VideoCompositionToolPanel (the text panel of 9 to 18 is not in this editor). Renumbering or reordering cases
        // changes which handler every existing selector value reaches.
        switch (selector) {
            // For example, new TextTransformEventCall(3).call(set, panel, false) runs
            // callInitCalls with set, panel and false exactly as given.
            case 0:
                $TextDesignOptionToolPanel_EventAccessor.callLayerOrderChange(eventSet, receiver, revert);
                break;
            case 1:
                $TextDesignOptionToolPanel_EventAccessor.callLayerOrderChangeAlt(eventSet, receiver, revert);
                break;
            case 2:
                $TextDesignOptionToolPanel_EventAccessor.callScheduleQuickOptionVisibility(eventSet, receiver, revert);
                break;
            case 3:
                $TextDesignOptionToolPanel_EventAccessor.callInitCalls(eventSet, receiver, revert);
                break;
            case 4:
                $TextDesignOptionToolPanel_EventAccessor.callScheduleSaveHistory(eventSet, receiver, revert);
                break;
            case 5:
                $TextDesignOptionToolPanel_EventAccessor.callConfigUpdate(eventSet, receiver, revert);
                break;
            case 6:
                $TextDesignOptionToolPanel_EventAccessor.callConfigUpdateAlt(eventSet, receiver, revert);
                break;
            case 7:
                $TextDesignOptionToolPanel_EventAccessor.callDoubleTap(eventSet, receiver, revert);
                break;
            case 8:
                $TextDesignOptionToolPanel_EventAccessor.callHistoryChanged(eventSet, receiver, revert);
                break;
            case 19:
                $TransformToolPanel_EventAccessor.onAspectChanged(eventSet, receiver, revert);
                break;
            case 20:
                $TransformToolPanel_EventAccessor.updateUi(eventSet, receiver, revert);
                break;
            case 21:
                $TransformToolPanel_EventAccessor.dispatchAspectAndFlip(eventSet, receiver, revert);
                break;
            case 22:
                $VideoCompositionToolPanel_EventAccessor.scheduleHistoryEntryOnTrim(eventSet, receiver, revert);
                break;
            case 23:
                $VideoCompositionToolPanel_EventAccessor.notifyHistoryStateChanged(eventSet, receiver, revert);
                break;
            case 24:
                $VideoCompositionToolPanel_EventAccessor.notifyHistoryUpdated(eventSet, receiver, revert);
                break;
            case 25:
                $VideoCompositionToolPanel_EventAccessor.notifyHistoryChanged(eventSet, receiver, revert);
                break;
            case 26:
                $VideoCompositionToolPanel_EventAccessor.updateTimeViewsOnChange(eventSet, receiver, revert);
                break;
            case 27:
                $VideoCompositionToolPanel_EventAccessor.notifyHistoryStateUpdated(eventSet, receiver, revert);
                break;
            case 28:
                $VideoCompositionToolPanel_EventAccessor.updateTimeViews(eventSet, receiver, revert);
                break;
            // Catches every selector without its own case: 9 to 18, negative numbers and anything
            // above 28. So both 12 and -1 run updateVisibility, and no selector value is ever left
            // without a handler.
            default:
                $VideoCompositionToolPanel_EventAccessor.updateVisibility(eventSet, receiver, revert);
                break;
        }
    }
}
