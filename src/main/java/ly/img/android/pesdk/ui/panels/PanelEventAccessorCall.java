package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Forwards an event call of a colour option or frame panel to its event accessor method chosen by
 * the index (the brush panel of the other indices is not in this editor).
 */
public final class PanelEventAccessorCall implements EventAccessorInterface.Call {
    public final int index;

    public PanelEventAccessorCall(int index) {
        this.index = index;
    }

    @Override
    public void call(EventSetInterface eventSet, Object object, boolean revert) {
        switch (index) {
            case 8: $ColorOptionToolPanel_EventAccessor.onPipetteColorSet(eventSet, object, revert); break;
            case 9: $ColorOptionToolPanel_EventAccessor.checkPipetteColorOnMainThread(eventSet, object, revert); break;
            case 18: $FrameToolPanel_EventAccessor.onAspectChanged(eventSet, object, revert); break;
            case 19: $FrameToolPanel_EventAccessor.checkAspectOnMainThread(eventSet, object, revert); break;
            default: throw new IllegalArgumentException("No panel event call " + index);
        }
    }
}
