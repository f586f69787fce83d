package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.operator.rox.$RoxVideoCompositionOperation_EventAccessor;
import ly.img.android.pesdk.ui.panels.$BrushToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$FrameOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$LegacyTextDesignOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$MenuToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$StickerOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$TextDesignOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$TextOptionToolPanel_EventAccessor;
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
    public final int selector;

    public TimeOutDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final void onTimeOut(EventSetInterface eventSetInterface, Object container) {
        switch (selector) {
            case 0:
                $EditorShowState_EventAccessor.f(eventSetInterface, container);
                break;
            case 1:
                $RoxVideoCompositionOperation_EventAccessor.onVideoExportDone(eventSetInterface, container);
                break;
            case 2:
                $BrushToolPanel_EventAccessor.e(eventSetInterface, container);
                break;
            case 3:
                $FrameOptionToolPanel_EventAccessor.h(eventSetInterface, container);
                break;
            case 4:
                $LegacyTextDesignOptionToolPanel_EventAccessor.l(eventSetInterface, container);
                break;
            case 5:
                $LegacyTextDesignOptionToolPanel_EventAccessor.a(eventSetInterface, container);
                break;
            case 6:
                $MenuToolPanel_EventAccessor.b(eventSetInterface, container);
                break;
            case 7:
                $StickerOptionToolPanel_EventAccessor.m(eventSetInterface, container);
                break;
            case 8:
                $StickerOptionToolPanel_EventAccessor.q(eventSetInterface, container);
                break;
            case 9:
                $TextDesignOptionToolPanel_EventAccessor.h(eventSetInterface, container);
                break;
            case 10:
                $TextDesignOptionToolPanel_EventAccessor.f(eventSetInterface, container);
                break;
            case 11:
                $TextOptionToolPanel_EventAccessor.b(eventSetInterface, container);
                break;
            case 12:
                $TextOptionToolPanel_EventAccessor.e(eventSetInterface, container);
                break;
            case 13:
                $VideoCompositionToolPanel_EventAccessor.a(eventSetInterface, container);
                break;
            case 14:
                $AcceptButton_EventAccessor.b(eventSetInterface, container);
                break;
            case 15:
                $AcceptTextButton_EventAccessor.c(eventSetInterface, container);
                break;
            case 16:
                $CancelButton_EventAccessor.b(eventSetInterface, container);
                break;
            case 17:
                $CancelTextButton_EventAccessor.d(eventSetInterface, container);
                break;
            default:
                $SpriteDurationToolPanel_EventAccessor.g(eventSetInterface, container);
                break;
        }
    }
}
