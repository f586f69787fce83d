/*
 * Maps an integer selector to one of thirty static event accessor methods spread over four panel
 * accessor classes, so that one class stands in for thirty handler calls. An instance is built
 * with its selector, and each later call looks that selector up in a switch and forwards to the
 * matching accessor. A selector outside 0 to 29 is only rejected when call runs, never at
 * construction.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Dispatches an event call to one of the event accessor handlers, chosen by the selector.
 */
public final class MenuStickerEventCall implements EventAccessorInterface.Call {
    /**
     * Set once in the constructor and never reassigned, so an instance always routes to the same
     * handler.
     */
    public final int selector;

    /**
     * No range check happens here: a selector of 30 or -1 is accepted and only fails later, when
     * call throws, far from the place the value was made.
     */
    public MenuStickerEventCall(int methodSelector) {
        this.selector = methodSelector;
    }

    /**
     * All three arguments are passed through unchanged. The chosen handler alone decides what to
     * do with the receiver and the revert flag.
     */
    @Override
    public final void call(final EventSetInterface eventSet, final Object receiver, final boolean revert) {
        // Selectors 0 to 10 go to MenuToolPanel handlers, 11 to 25 to StickerOptionToolPanel, 26
        // and 27 to TextDesignLayoutToolPanel, and 28 and 29 to TextDesignOptionToolPanel.
        // Renumbering or reordering cases changes which handler every existing selector value
        // reaches.
        switch (selector) {
            // Every case ends in break, so exactly one accessor runs per call; dropping a break
            // would fall through and run the next selector's handler with the same arguments too.
            case 0:
                // This switch does no type check on the receiver; whatever object the caller
                // passes reaches the accessor as it is.
                $MenuToolPanel_EventAccessor.scheduleQuickOptionUpdate(eventSet, receiver, revert);
                break;
            case 1:
                $MenuToolPanel_EventAccessor.onVideoStart(eventSet, receiver, revert);
                break;
            case 2:
                $MenuToolPanel_EventAccessor.onVideoStop(eventSet, receiver, revert);
                break;
            case 3:
                $MenuToolPanel_EventAccessor.dispatchMenuInitCalls(eventSet, receiver, revert);
                break;
            case 4:
                $MenuToolPanel_EventAccessor.onRemoveBackground(eventSet, receiver, revert);
                break;
            case 5:
                $MenuToolPanel_EventAccessor.onBackgroundRemovalAvailableCall(eventSet, receiver, revert);
                break;
            case 6:
                $MenuToolPanel_EventAccessor.onBackgroundRemovalUnavailableCall(eventSet, receiver, revert);
                break;
            case 7:
                $MenuToolPanel_EventAccessor.onHistoryCreated(eventSet, receiver, revert);
                break;
            case 8:
                $MenuToolPanel_EventAccessor.onHistoryRedo(eventSet, receiver, revert);
                break;
            case 9:
                $MenuToolPanel_EventAccessor.onHistoryUndo(eventSet, receiver, revert);
                break;
            case 10:
                $MenuToolPanel_EventAccessor.onMuteStateChanged(eventSet, receiver, revert);
                break;
            case 11:
                $StickerOptionToolPanel_EventAccessor.callScheduleSaveHistoryDelayed(eventSet, receiver, revert);
                break;
            case 12:
                $StickerOptionToolPanel_EventAccessor.callHistoryChanged(eventSet, receiver, revert);
                break;
            case 13:
                $StickerOptionToolPanel_EventAccessor.callHistoryAndSeekBar(eventSet, receiver, revert);
                break;
            case 14:
                $StickerOptionToolPanel_EventAccessor.callHistoryAndRefresh(eventSet, receiver, revert);
                break;
            case 15:
                $StickerOptionToolPanel_EventAccessor.callBackgroundRemovalStatus(eventSet, receiver, revert);
                break;
            case 16:
                $StickerOptionToolPanel_EventAccessor.callBackgroundRemovalStatusAlt(eventSet, receiver, revert);
                break;
            case 17:
                $StickerOptionToolPanel_EventAccessor.callConfigChange(eventSet, receiver, revert);
                break;
            case 18:
                $StickerOptionToolPanel_EventAccessor.callBackgroundRemovalToggle(eventSet, receiver, revert);
                break;
            case 19:
                $StickerOptionToolPanel_EventAccessor.callColorUpdate(eventSet, receiver, revert);
                break;
            case 20:
                $StickerOptionToolPanel_EventAccessor.callColorRefresh(eventSet, receiver, revert);
                break;
            case 21:
                $StickerOptionToolPanel_EventAccessor.callLayerOrderChange(eventSet, receiver, revert);
                break;
            case 22:
                $StickerOptionToolPanel_EventAccessor.callLayerOrderChangeAlt(eventSet, receiver, revert);
                break;
            case 23:
                $StickerOptionToolPanel_EventAccessor.callScheduleQuickOptionVisibility(eventSet, receiver, revert);
                break;
            case 24:
                $StickerOptionToolPanel_EventAccessor.callInitCalls(eventSet, receiver, revert);
                break;
            case 25:
                $StickerOptionToolPanel_EventAccessor.callScheduleSaveHistory(eventSet, receiver, revert);
                break;
            case 26:
                $TextDesignLayoutToolPanel_EventAccessor.setSelectionCall(eventSet, receiver, revert);
                break;
            case 27:
                $TextDesignLayoutToolPanel_EventAccessor.setSelectionIfConfigured(eventSet, receiver, revert);
                break;
            case 28:
                $TextDesignOptionToolPanel_EventAccessor.callHistoryChangedAlt(eventSet, receiver, revert);
                break;
            case 29:
                $TextDesignOptionToolPanel_EventAccessor.callHistoryChangedRefresh(eventSet, receiver, revert);
                break;
            // Reached by any selector outside 0 to 29; the message carries the value, for example
            // No call 30, to identify the instance that was built with it.
            default:
                throw new IllegalArgumentException("No call " + selector);
        }
    }
}
