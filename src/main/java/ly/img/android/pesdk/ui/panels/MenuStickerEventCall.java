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
    public final int a;

    public MenuStickerEventCall(int methodSelector) {
        this.a = methodSelector;
    }

    /**
     * All three arguments are passed through unchanged. The chosen handler alone decides what to
     * do with the receiver and the forDeletion flag.
     */
    @Override
    public final void call(final EventSetInterface eventSet, final Object receiver, final boolean forDeletion) {
        // Selectors 0 to 10 go to MenuToolPanel handlers, 26 and 27 to TextDesignLayoutToolPanel
        // (the sticker and text design option panels of 11 to 25 and 28 are not in this editor).
        // Renumbering or reordering cases changes which handler every existing selector value
        // reaches.
        switch (a) {
            case 0:
                $MenuToolPanel_EventAccessor.scheduleQuickOptionUpdate(eventSet, receiver, forDeletion);
                break;
            case 1:
                $MenuToolPanel_EventAccessor.notifyMenuChangedC(eventSet, receiver, forDeletion);
                break;
            case 2:
                $MenuToolPanel_EventAccessor.notifyMenuChangedG(eventSet, receiver, forDeletion);
                break;
            case 3:
                $MenuToolPanel_EventAccessor.dispatchMenuInitCalls(eventSet, receiver, forDeletion);
                break;
            case 4:
                $MenuToolPanel_EventAccessor.notifyMenuChangedE(eventSet, receiver, forDeletion);
                break;
            case 5:
                $MenuToolPanel_EventAccessor.onBackgroundRemovalAvailableCall(eventSet, receiver, forDeletion);
                break;
            case 6:
                $MenuToolPanel_EventAccessor.onBackgroundRemovalUnavailableCall(eventSet, receiver, forDeletion);
                break;
            case 7:
                $MenuToolPanel_EventAccessor.notifyMenuChangedK(eventSet, receiver, forDeletion);
                break;
            case 8:
                $MenuToolPanel_EventAccessor.notifyMenuChangedA(eventSet, receiver, forDeletion);
                break;
            case 9:
                $MenuToolPanel_EventAccessor.notifyMenuChangedF(eventSet, receiver, forDeletion);
                break;
            case 10:
                $MenuToolPanel_EventAccessor.notifyMenuChangedD(eventSet, receiver, forDeletion);
                break;
            case 26:
                $TextDesignLayoutToolPanel_EventAccessor.setSelectionCall(eventSet, receiver, forDeletion);
                break;
            case 27:
                $TextDesignLayoutToolPanel_EventAccessor.setSelectionIfConfigured(eventSet, receiver, forDeletion);
                break;
            default:
                throw new IllegalArgumentException("No call " + a);
        }
    }
}
