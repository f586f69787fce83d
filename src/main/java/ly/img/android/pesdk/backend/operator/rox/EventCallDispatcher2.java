/*
 * Forwards an event call to one of several static handler methods, chosen by an integer index
 * fixed when the dispatcher is built. Every target takes the same three arguments: the event set,
 * the receiving object and the revert flag, which are passed on unchanged. The handlers are
 * grouped by accessor class: video composition, watermark, ground view, texture view and editor
 * activity. Because the index never changes, each instance always calls the same handler.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.views.$GlGround_EventAccessor;
import ly.img.android.pesdk.backend.views.abstracts.$BrivaTixUITextureView_EventAccessor;
import ly.img.android.pesdk.ui.activity.$EditorActivity_EventAccessor;

public final class EventCallDispatcher2 implements EventAccessorInterface.Call {
    /**
     * Handler selector: values 0 to 28 pick a named case, and any other value picks the default
     * branch.
     */
    public final int index;

    /**
     * The index is stored without a range check, so an unexpected value such as 29 or -1 still
     * builds a working dispatcher that ends up in the default branch.
     */
    public EventCallDispatcher2(int index) {this.index = index;}

    @Override
    public final void call(EventSetInterface eventSet, Object object, boolean revert) {
        switch (index) {
            case 0: {
                // Indices 0 and 1 go to the video composition accessor in this same package, which
                // is why it needs no import.
                $RoxVideoCompositionOperation_EventAccessor.onSeekAudioStateChange(eventSet, object, revert);
                return;
            }
            case 1: {
                $RoxVideoCompositionOperation_EventAccessor.onSeekStopAudioStateChange(eventSet, object, revert);
                return;
            }
            case 2: {
                // Indices 2 to 6 go to the watermark operation's accessor, one for each watermark
                // property change or position init.
                $RoxWatermarkOperation_EventAccessor.onAlignmentChanged(eventSet, object, revert);
                return;
            }
            case 3: {
                $RoxWatermarkOperation_EventAccessor.onImageChanged(eventSet, object, revert);
                return;
            }
            case 4: {
                $RoxWatermarkOperation_EventAccessor.onInsetChanged(eventSet, object, revert);
                return;
            }
            case 5: {
                $RoxWatermarkOperation_EventAccessor.onSizeChanged(eventSet, object, revert);
                return;
            }
            case 6: {
                $RoxWatermarkOperation_EventAccessor.onInitPosition(eventSet, object, revert);
                return;
            }
            case 7: {
                // Indices 7 to 20 form the largest group and go to the ground view accessor,
                // covering size, canvas, layer, lifecycle and init events.
                $GlGround_EventAccessor.onSizeChanged(eventSet, object, revert);
                return;
            }
            case 8: {
                $GlGround_EventAccessor.onShowTransformationChanged(eventSet, object, revert);
                return;
            }
            case 9: {
                $GlGround_EventAccessor.onShowPreviewDirty(eventSet, object, revert);
                return;
            }
            case 10: {
                $GlGround_EventAccessor.onCanvasModeChanged(eventSet, object, revert);
                return;
            }
            case 11: {
                $GlGround_EventAccessor.onImageRectChanged(eventSet, object, revert);
                return;
            }
            case 12: {
                $GlGround_EventAccessor.onEditorResume(eventSet, object, revert);
                return;
            }
            case 13: {
                $GlGround_EventAccessor.onEditorPause(eventSet, object, revert);
                return;
            }
            case 14: {
                $GlGround_EventAccessor.onUiOverlayInvalid(eventSet, object, revert);
                return;
            }
            case 15: {
                $GlGround_EventAccessor.onStageOverlapChanged(eventSet, object, revert);
                return;
            }
            case 16: {
                $GlGround_EventAccessor.onLayerListChanged(eventSet, object, revert);
                return;
            }
            case 17: {
                $GlGround_EventAccessor.onSelectedLayerChanged(eventSet, object, revert);
                return;
            }
            case 18: {
                $GlGround_EventAccessor.onLayerPreviewDirty(eventSet, object, revert);
                return;
            }
            case 19: {
                $GlGround_EventAccessor.onTransformSettingsChanged(eventSet, object, revert);
                return;
            }
            case 20: {
                $GlGround_EventAccessor.onInit(eventSet, object, revert);
                return;
            }
            case 21: {
                // Indices 21 and 22 go to the texture view accessor's two editor-resume variants.
                $BrivaTixUITextureView_EventAccessor.callEditorResume(eventSet, object, revert);
                return;
            }
            case 22: {
                $BrivaTixUITextureView_EventAccessor.callEditorResumeIfInit(eventSet, object, revert);
                return;
            }
            case 23: {
                // Indices 23 to 28 go to the editor activity accessor's button and menu handlers.
                $EditorActivity_EventAccessor.onSaveClicked(eventSet, object, revert);
                return;
            }
            case 24: {
                $EditorActivity_EventAccessor.onAcceptClicked(eventSet, object, revert);
                return;
            }
            case 25: {
                $EditorActivity_EventAccessor.onCancelClicked(eventSet, object, revert);
                return;
            }
            case 26: {
                $EditorActivity_EventAccessor.onCloseClicked(eventSet, object, revert);
                return;
            }
            case 27: {
                $EditorActivity_EventAccessor.onEnterMainMenu(eventSet, object, revert);
                return;
            }
            case 28: {
                $EditorActivity_EventAccessor.openForceToolFromMenu(eventSet, object, revert);
                return;
            }
            // Catches every index outside 0 to 28, for example 29 or -1. There is no error path,
            // so such an index runs the main-thread init handler.
            default: {
                $EditorActivity_EventAccessor.runInitCallsOnMainThread(eventSet, object, revert);
                return;
            }
        }
    }
}
