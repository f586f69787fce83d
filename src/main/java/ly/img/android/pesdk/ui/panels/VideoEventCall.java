/*
 * Routes an event call to one of 24 static accessor methods, chosen by a selector that is fixed
 * when the instance is made. call passes its event set, receiver and revert flag straight to the
 * chosen method and returns nothing of its own. The constructor accepts any int; a selector
 * outside 0 to 23 fails only when call runs, with an IllegalArgumentException on every call.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Dispatches an event call to one of the event accessor handlers, chosen by the selector.
 */
public final class VideoEventCall implements EventAccessorInterface.Call {
    /**
     * Set once in the constructor and never reassigned, so an instance always routes to the same
     * handler.
     */
    public final int selector;

    /**
     * No range check here, so a bad selector is caught only later, inside call.
     */
    public VideoEventCall(int methodSelector) {
        this.selector = methodSelector;
    }

    /**
     * All three arguments are passed through unchanged. The chosen handler alone decides what to
     * do with the receiver and the revert flag.
     */
    @Override
    public final void call(final EventSetInterface eventSet, final Object receiver, final boolean revert) {
        // Selectors 0 to 6 go to VideoCompositionToolPanel handlers, 7 to 16 to
        // VideoCompositionTrimToolPanel, and 17 to 23 to VideoTrimToolPanel (the view holders of 24
        // and above are not in this editor). Renumbering cases changes which handler every existing
        // selector value reaches.
        switch (selector) {
            // Example: new VideoEventCall(14).call(...) runs onTrimStartChanged of the composition
            // trim accessor, while selector 19 runs the VideoTrimToolPanel method of the same
            // name.
            case 0:
                // Each break stops the switch after its one call, so no selector ever runs the
                // handler of the next case.
                $VideoCompositionToolPanel_EventAccessor.updateTimeViewsOnTrim(eventSet, receiver, revert);
                break;
            case 1:
                $VideoCompositionToolPanel_EventAccessor.notifyHistoryCreated(eventSet, receiver, revert);
                break;
            case 2:
                $VideoCompositionToolPanel_EventAccessor.notifyHistoryRedone(eventSet, receiver, revert);
                break;
            case 3:
                $VideoCompositionToolPanel_EventAccessor.dispatchHistoryAndTimeUpdates(eventSet, receiver, revert);
                break;
            case 4:
                $VideoCompositionToolPanel_EventAccessor.scheduleHistoryEntryIfChanged(eventSet, receiver, revert);
                break;
            case 5:
                $VideoCompositionToolPanel_EventAccessor.scheduleHistoryEntryOnVideo(eventSet, receiver, revert);
                break;
            case 6:
                $VideoCompositionToolPanel_EventAccessor.scheduleHistoryEntry(eventSet, receiver, revert);
                break;
            case 7:
                // Selectors 7 to 9 cover history creation, redo and undo for the composition trim
                // panel.
                $VideoCompositionTrimToolPanel_EventAccessor.onHistoryCreated(eventSet, receiver, revert);
                break;
            case 8:
                $VideoCompositionTrimToolPanel_EventAccessor.onHistoryRedo(eventSet, receiver, revert);
                break;
            case 9:
                $VideoCompositionTrimToolPanel_EventAccessor.onHistoryUndo(eventSet, receiver, revert);
                break;
            case 10:
                $VideoCompositionTrimToolPanel_EventAccessor.onMuteStateChanged(eventSet, receiver, revert);
                break;
            case 11:
                $VideoCompositionTrimToolPanel_EventAccessor.onVideoStart(eventSet, receiver, revert);
                break;
            case 12:
                $VideoCompositionTrimToolPanel_EventAccessor.onVideoStop(eventSet, receiver, revert);
                break;
            case 13:
                $VideoCompositionTrimToolPanel_EventAccessor.onTrimEndChanged(eventSet, receiver, revert);
                break;
            case 14:
                $VideoCompositionTrimToolPanel_EventAccessor.onTrimStartChanged(eventSet, receiver, revert);
                break;
            case 15:
                $VideoCompositionTrimToolPanel_EventAccessor.onPresentationTimeChanged(eventSet, receiver, revert);
                break;
            case 16:
                // runInitCalls appears twice, at 16 and 23, each going to its own panel's
                // accessor.
                $VideoCompositionTrimToolPanel_EventAccessor.runInitCalls(eventSet, receiver, revert);
                break;
            case 17:
                // Source info is handled only by the VideoTrimToolPanel accessor in this switch.
                $VideoTrimToolPanel_EventAccessor.onSourceInfo(eventSet, receiver, revert);
                break;
            case 18:
                $VideoTrimToolPanel_EventAccessor.onTrimEndChanged(eventSet, receiver, revert);
                break;
            case 19:
                $VideoTrimToolPanel_EventAccessor.onTrimStartChanged(eventSet, receiver, revert);
                break;
            case 20:
                $VideoTrimToolPanel_EventAccessor.onPresentationTimeChanged(eventSet, receiver, revert);
                break;
            case 21:
                $VideoTrimToolPanel_EventAccessor.onVideoStart(eventSet, receiver, revert);
                break;
            case 22:
                $VideoTrimToolPanel_EventAccessor.onVideoStop(eventSet, receiver, revert);
                break;
            case 23:
                $VideoTrimToolPanel_EventAccessor.runInitCalls(eventSet, receiver, revert);
                break;
            default:
                // The message names the selector, so selector 24 fails with "No call 24".
                throw new IllegalArgumentException("No call " + selector);
        }
    }
}
