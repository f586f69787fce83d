/*
 * Maps an integer selector, fixed at construction, to one static timeout method of the generated
 * accessor classes for editor state, video export, tool panels and accept and cancel buttons. When
 * the timeout fires, onTimeOut forwards the event set and container to that method unchanged. The
 * case values are not contiguous: 3, 4, 5, 11 and 12 have no case, and like any value below 0 or
 * above 17 they run the default method.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.operator.rox.$RoxVideoCompositionOperation_EventAccessor;
import ly.img.android.pesdk.ui.panels.$BrushToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$MenuToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$StickerOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$TextDesignOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$VideoCompositionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.widgets.buttons.$AcceptButton_EventAccessor;
import ly.img.android.pesdk.ui.widgets.buttons.$AcceptTextButton_EventAccessor;
import ly.img.android.pesdk.ui.widgets.buttons.$CancelButton_EventAccessor;
import ly.img.android.pesdk.ui.widgets.buttons.$CancelTextButton_EventAccessor;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.$SpriteDurationToolPanel_EventAccessor;

/**
 * Forwards a timeout callback to the event accessor method chosen by the selector.
 */
public final class TimeOutDispatcher implements EventSetInterface.TimeOutCallback {
    /**
     * Fixed per instance, so each callback object always triggers the same accessor method.
     */
    public final int selector;

    public TimeOutDispatcher(int selector) {
        this.selector = selector;
    }

    /**
     * Passes the container and the event set through untouched; nothing is returned, and the
     * effect depends wholly on the chosen accessor method.
     */
    @Override
    public final void onTimeOut(EventSetInterface eventSetInterface, Object container) {
        // For example, selector 8 runs callSaveHistoryOnTouchEnd on the sticker panel accessor,
        // while selector 9 runs the same-named method on the text design panel accessor; the
        // numbers, not the method names, decide the target.
        switch (selector) {
            case 0:
                $EditorShowState_EventAccessor.invalidateCrop(eventSetInterface, container);
                break;
            case 1:
                $RoxVideoCompositionOperation_EventAccessor.onVideoExportDone(eventSetInterface, container);
                break;
            case 2:
                $BrushToolPanel_EventAccessor.onTouchEndSaveHistory(eventSetInterface, container);
                break;
            case 6:
                $MenuToolPanel_EventAccessor.changeQuickOptionVisibility2(eventSetInterface, container);
                break;
            case 7:
                $StickerOptionToolPanel_EventAccessor.callQuickOptionVisibility(eventSetInterface, container);
                break;
            case 8:
                $StickerOptionToolPanel_EventAccessor.callSaveHistoryOnTouchEnd(eventSetInterface, container);
                break;
            case 9:
                $TextDesignOptionToolPanel_EventAccessor.callSaveHistoryOnTouchEnd(eventSetInterface, container);
                break;
            case 10:
                $TextDesignOptionToolPanel_EventAccessor.callQuickOptionVisibility(eventSetInterface, container);
                break;
            case 13:
                $VideoCompositionToolPanel_EventAccessor.runCreateHistoryEntry(eventSetInterface, container);
                break;
            case 14:
                $AcceptButton_EventAccessor.dispatchToolChanged(eventSetInterface, container);
                break;
            case 15:
                $AcceptTextButton_EventAccessor.dispatchToolChanged(eventSetInterface, container);
                break;
            case 16:
                $CancelButton_EventAccessor.dispatchToolChanged(eventSetInterface, container);
                break;
            case 17:
                $CancelTextButton_EventAccessor.dispatchToolChanged(eventSetInterface, container);
                break;
            // Reached by every selector without a case, including the gaps 3 to 5 and 11 to 12, so
            // notifySettingsChanged on the sprite duration accessor is the target for all of them.
            default:
                $SpriteDurationToolPanel_EventAccessor.notifySettingsChanged(eventSetInterface, container);
                break;
        }
    }
}
