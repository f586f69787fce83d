package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.views.$GlGround_EventAccessor;
import ly.img.android.pesdk.backend.views.abstracts.$BrivaTixUITextureView_EventAccessor;
import ly.img.android.pesdk.ui.activity.$EditorActivity_EventAccessor;

/**
 * Sends each event to one fixed static accessor method, chosen by the index given at construction.
 */
public final class EventCallDispatcher2 implements EventAccessorInterface.Call {
    /**
     * Final, so an instance always reaches the same target for its whole life.
     */
    public final int index;

    public EventCallDispatcher2(int index) {this.index = index;}

    @Override
    public final void call(EventSetInterface fsm, Object event, boolean async) {
        switch (index) {
            case 0: {
                $RoxVideoCompositionOperation_EventAccessor.onSeekAudioStateChange(fsm, event, async);
                return;
            }
            case 1: {
                $RoxVideoCompositionOperation_EventAccessor.onSeekStopAudioStateChange(fsm, event, async);
                return;
            }
            case 2: {
                $RoxWatermarkOperation_EventAccessor.onAlignmentChanged(fsm, event, async);
                return;
            }
            case 3: {
                $RoxWatermarkOperation_EventAccessor.onImageChanged(fsm, event, async);
                return;
            }
            case 4: {
                $RoxWatermarkOperation_EventAccessor.onInsetChanged(fsm, event, async);
                return;
            }
            case 5: {
                $RoxWatermarkOperation_EventAccessor.onSizeChanged(fsm, event, async);
                return;
            }
            case 6: {
                $RoxWatermarkOperation_EventAccessor.onInitPosition(fsm, event, async);
                return;
            }
            case 7: {
                $GlGround_EventAccessor.onSizeChanged(fsm, event, async);
                return;
            }
            case 8: {
                $GlGround_EventAccessor.onShowTransformationChanged(fsm, event, async);
                return;
            }
            case 9: {
                $GlGround_EventAccessor.onShowPreviewDirty(fsm, event, async);
                return;
            }
            case 10: {
                $GlGround_EventAccessor.onCanvasModeChanged(fsm, event, async);
                return;
            }
            case 11: {
                $GlGround_EventAccessor.onImageRectChanged(fsm, event, async);
                return;
            }
            case 12: {
                $GlGround_EventAccessor.onEditorResume(fsm, event, async);
                return;
            }
            case 13: {
                $GlGround_EventAccessor.onEditorPause(fsm, event, async);
                return;
            }
            case 14: {
                $GlGround_EventAccessor.onUiOverlayInvalid(fsm, event, async);
                return;
            }
            case 15: {
                $GlGround_EventAccessor.onStageOverlapChanged(fsm, event, async);
                return;
            }
            case 16: {
                $GlGround_EventAccessor.onLayerListChanged(fsm, event, async);
                return;
            }
            case 17: {
                $GlGround_EventAccessor.onSelectedLayerChanged(fsm, event, async);
                return;
            }
            case 18: {
                $GlGround_EventAccessor.onLayerPreviewDirty(fsm, event, async);
                return;
            }
            case 19: {
                $GlGround_EventAccessor.onTransformSettingsChanged(fsm, event, async);
                return;
            }
            case 20: {
                $GlGround_EventAccessor.onInit(fsm, event, async);
                return;
            }
            case 21: {
                $BrivaTixUITextureView_EventAccessor.callEditorResume(fsm, event, async);
                return;
            }
            case 22: {
                $BrivaTixUITextureView_EventAccessor.callEditorResumeIfInit(fsm, event, async);
                return;
            }
            case 23: {
                $EditorActivity_EventAccessor.onSaveClicked(fsm, event, async);
                return;
            }
            case 24: {
                $EditorActivity_EventAccessor.onAcceptClicked(fsm, event, async);
                return;
            }
            case 25: {
                $EditorActivity_EventAccessor.onCancelClicked(fsm, event, async);
                return;
            }
            case 26: {
                $EditorActivity_EventAccessor.onCloseClicked(fsm, event, async);
                return;
            }
            case 27: {
                $EditorActivity_EventAccessor.onEnterMainMenu(fsm, event, async);
                return;
            }
            case 28: {
                $EditorActivity_EventAccessor.openForceToolFromMenu(fsm, event, async);
                return;
            }
            // Catches 29 and every value outside 0 to 28, negatives included, so no index is ever
            // rejected. A new target needs its own case above this one, or it lands here.
            default: {
                $EditorActivity_EventAccessor.runInitCallsOnMainThread(fsm, event, async);
                return;
            }
        }
    }
}
