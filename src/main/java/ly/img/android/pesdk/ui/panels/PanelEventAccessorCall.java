/*
 * Routes an integer index to one of twelve static event accessor methods of the brush, colour
 * option and frame panels, passing the event set, receiver and revert flag through unchanged. The
 * index is fixed when the object is built and is looked up on every call.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Forwards an event call of the brush, colour option or frame panel to its event accessor method
 * chosen by the index.
 */
public final class PanelEventAccessorCall implements EventAccessorInterface.Call {
    public final int index;

    public PanelEventAccessorCall(int index) {
        this.index = index;
    }

    @Override
    public void call(EventSetInterface eventSet, Object object, boolean revert) {
        // Indices 0 to 7 reach the brush accessor, 8 and 9 the colour option accessor, and 18 and
        // 19 the frame accessor; index 8, for instance, forwards to onPipetteColorSet. Every case
        // breaks, so one accessor runs per call.
        switch (index) {
            case 0: $BrushToolPanel_EventAccessor.onTouchEndTimeout(eventSet, object, revert); break;
            case 1: $BrushToolPanel_EventAccessor.onColorChanged(eventSet, object, revert); break;
            case 2: $BrushToolPanel_EventAccessor.onHistoryCreated(eventSet, object, revert); break;
            case 3: $BrushToolPanel_EventAccessor.onRedoStateChanged(eventSet, object, revert); break;
            case 4: $BrushToolPanel_EventAccessor.onUndoStateChanged(eventSet, object, revert); break;
            case 5: $BrushToolPanel_EventAccessor.onLayerListChanged(eventSet, object, revert); break;
            case 6: $BrushToolPanel_EventAccessor.onSelectedLayerChanged(eventSet, object, revert); break;
            case 7: $BrushToolPanel_EventAccessor.checkBrushStateOnMainThread(eventSet, object, revert); break;
            case 8: $ColorOptionToolPanel_EventAccessor.onPipetteColorSet(eventSet, object, revert); break;
            case 9: $ColorOptionToolPanel_EventAccessor.checkPipetteColorOnMainThread(eventSet, object, revert); break;
            case 18: $FrameToolPanel_EventAccessor.onAspectChanged(eventSet, object, revert); break;
            case 19: $FrameToolPanel_EventAccessor.checkAspectOnMainThread(eventSet, object, revert); break;
            // Any other index, including 10 to 17, ends here, and the message names it.
            default: throw new IllegalArgumentException("No panel event call " + index);
        }
    }
}
