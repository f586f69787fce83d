/*
 * Turns a fixed integer into a static call on one of the layers' event accessor classes, so one
 * class can stand for many handlers. The index is set once at construction. The call method then
 * passes the event set, the object and the revert flag unchanged to the chosen method.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/** Forwards an event call of a layer to the layer's event accessor method chosen by the index. */
public final class IndexedCall implements EventAccessorInterface.Call {
    /**
     * Valid values run from 2 to 17; the table in call decides which layer and which event each
     * value stands for.
     */
    public final int index;

    public IndexedCall(int index) {
        this.index = index;
    }

    @Override
    public void call(EventSetInterface eventSet, Object object, boolean revert) {
        // The indices are grouped by layer: 2 to 5 paint, 6 and 7 sticker, 8 to 10 text design, 11
        // to 13 text, and 14 to 17 transform UI. Each layer's highest index is its init call.
        switch (index) {
            case 2: $PaintGlLayer_EventAccessor.dispatchTouchEnd(eventSet, object, revert); break;
            case 3: $PaintGlLayer_EventAccessor.dispatchSourceInfo(eventSet, object, revert); break;
            case 4: $PaintGlLayer_EventAccessor.dispatchWorldTransformation(eventSet, object, revert); break;
            case 5: $PaintGlLayer_EventAccessor.dispatchInitCalls(eventSet, object, revert); break;
            case 6: $StickerGlLayer_EventAccessor.dispatchWorldTransformation(eventSet, object, revert); break;
            case 7: $StickerGlLayer_EventAccessor.dispatchInitCalls(eventSet, object, revert); break;
            case 8: $TextDesignGlLayer_EventAccessor.dispatchFlipImage(eventSet, object, revert); break;
            case 9: $TextDesignGlLayer_EventAccessor.dispatchWorldTransformation(eventSet, object, revert); break;
            case 10: $TextDesignGlLayer_EventAccessor.dispatchInitCalls(eventSet, object, revert); break;
            case 11: $TextGlLayer_EventAccessor.dispatchFlipImage(eventSet, object, revert); break;
            case 12: $TextGlLayer_EventAccessor.dispatchWorldTransformation(eventSet, object, revert); break;
            case 13: $TextGlLayer_EventAccessor.dispatchInitCalls(eventSet, object, revert); break;
            case 14: $TransformUILayer_EventAccessor.dispatchTransformationUpdated(eventSet, object, revert); break;
            case 15: $TransformUILayer_EventAccessor.dispatchFitRectAfterAspectChange(eventSet, object, revert); break;
            case 16: $TransformUILayer_EventAccessor.dispatchFitRectAfterRotation(eventSet, object, revert); break;
            case 17: $TransformUILayer_EventAccessor.dispatchInitCalls(eventSet, object, revert); break;
            // Any other index, including 0 and 1, fails only when call runs, not when the object
            // is built.
            default: throw new IllegalArgumentException("No layer event call " + index);
        }
    }
}
