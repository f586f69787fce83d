/*
 * Maps an integer selector, fixed at construction, to one static method of the generated event
 * accessor classes, so a single Call implementation can stand for any of them. Each call passes
 * the event set, the target object and the revert flag unchanged to the chosen accessor method and
 * returns nothing. Selectors 0 to 28 pick the listed methods, grouped by accessor class, and every
 * other value reaches the final accessor method.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.operator.preview.$GlFilterOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxAdjustOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxClarityOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxCropMaskOperation_EventAccessor;

/**
 * Forwards an event call to the event accessor method chosen by the selector.
 */
public final class CallDispatcher implements EventAccessorInterface.Call {

    /**
     * Chooses the target accessor method; it is final, so one instance always dispatches to the
     * same method, and objects that must reach different methods need different instances.
     */
    public final int selector;

    /**
     * Accepts any int without checking; a value outside 0 to 28, negative ones included, is not
     * rejected here but routed to the default branch of call.
     */
    public CallDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final void call(EventSetInterface eventSetInterface, Object object, boolean revert) {
        // Resolves the target by exact match on selector; for example, selector 14 reaches
        // onTrimStartChanged on the video state accessor and selector 20 reaches onFilterChanged
        // on the filter operation accessor. Each case ends in break, so exactly one accessor
        // method runs per call.
        switch (selector) {
            case 0:
                $HistoryState_EventAccessor.onSourceChanged(eventSetInterface, object, revert);
                break;
            case 1:
                $HistoryState_EventAccessor.runInitCalls(eventSetInterface, object, revert);
                break;
            case 2:
                $LayerListSettings_EventAccessor.onLayerEventCanceled(eventSetInterface, object, revert);
                break;
            case 3:
                $LayerListSettings_EventAccessor.runInitCalls(eventSetInterface, object, revert);
                break;
            case 4:
                $LoadState_EventAccessor.onEditorReady(eventSetInterface, object, revert);
                break;
            case 5:
                $LoadState_EventAccessor.onSourceChanged(eventSetInterface, object, revert);
                break;
            case 6:
                $LoadState_EventAccessor.runInitCalls(eventSetInterface, object, revert);
                break;
            case 7:
                $TransformSettings_EventAccessor.onSourceChanged(eventSetInterface, object, revert);
                break;
            case 8:
                $TransformSettings_EventAccessor.runInitCalls(eventSetInterface, object, revert);
                break;
            case 9:
                $VideoCompositionSettings_EventAccessor.onSourceChanged(eventSetInterface, object, revert);
                break;
            case 10:
                $VideoCompositionSettings_EventAccessor.onSourceReady(eventSetInterface, object, revert);
                break;
            case 11:
                $VideoCompositionSettings_EventAccessor.runInitCalls(eventSetInterface, object, revert);
                break;
            case 12:
                $VideoState_EventAccessor.onSourceChanged(eventSetInterface, object, revert);
                break;
            case 13:
                $VideoState_EventAccessor.onExportStart(eventSetInterface, object, revert);
                break;
            case 14:
                $VideoState_EventAccessor.onTrimStartChanged(eventSetInterface, object, revert);
                break;
            case 15:
                $VideoState_EventAccessor.onTrimEndChanged(eventSetInterface, object, revert);
                break;
            case 16:
                $VideoState_EventAccessor.onTrimMinChanged(eventSetInterface, object, revert);
                break;
            case 17:
                $VideoState_EventAccessor.onTrimMaxChanged(eventSetInterface, object, revert);
                break;
            case 18:
                $VideoState_EventAccessor.onSourceInfo(eventSetInterface, object, revert);
                break;
            case 19:
                $VideoState_EventAccessor.runInitCalls(eventSetInterface, object, revert);
                break;
            case 20:
                $GlFilterOperation_EventAccessor.onFilterChanged(eventSetInterface, object, revert);
                break;
            case 21:
                $GlFilterOperation_EventAccessor.onIntensityChanged(eventSetInterface, object, revert);
                break;
            case 22:
                $GlFilterOperation_EventAccessor.runInitCalls(eventSetInterface, object, revert);
                break;
            case 23:
                $RoxAdjustOperation_EventAccessor.flagDirty(eventSetInterface, object, revert);
                break;
            case 24:
                $RoxAdjustOperation_EventAccessor.flagIfPreviewDirty(eventSetInterface, object, revert);
                break;
            case 25:
                $RoxClarityOperation_EventAccessor.flagDirty(eventSetInterface, object, revert);
                break;
            case 26:
                $RoxClarityOperation_EventAccessor.flagIfClarityChanged(eventSetInterface, object, revert);
                break;
            case 27:
                $RoxCropMaskOperation_EventAccessor.flagOnExportStart(eventSetInterface, object, revert);
                break;
            case 28:
                $RoxCropMaskOperation_EventAccessor.flagOnAspect(eventSetInterface, object, revert);
                break;
            // Catches selector 29 and also every value with no case above, such as -1 or 30.
            // Renumbering or adding an accessor therefore needs a new case before this branch, or
            // the call reaches flagIfAspectOrExport.
            default:
                $RoxCropMaskOperation_EventAccessor.flagIfAspectOrExport(eventSetInterface, object, revert);
                break;
        }
    }
}
