/*
 * Maps each of ten core editor classes, states, a layer and two operations, to the class of its
 * generated event accessor, in one static map filled while this class is initialised. Lookups
 * match the exact class object, so a subclass finds no entry unless it is put here itself.
 */
package ly.img.android.events;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.layer.$TransformUILayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.state.$EditorShowState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$HistoryState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$LayerListSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$LoadState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$TransformSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$VideoCompositionSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$VideoState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.operator.rox.$RoxCropMaskOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxAdjustOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;

/** The core module's event index: class to event accessor class. */
public final class $EventAccessorMap {
    /**
     * Keys are Class objects, so equality is identity; putting the same key twice would keep only
     * the later accessor.
     */
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(EditorShowState.class, $EditorShowState_EventAccessor.class);
        a.put(HistoryState.class, $HistoryState_EventAccessor.class);
        a.put(LayerListSettings.class, $LayerListSettings_EventAccessor.class);
        a.put(LoadState.class, $LoadState_EventAccessor.class);
        a.put(TransformSettings.class, $TransformSettings_EventAccessor.class);
        a.put(VideoCompositionSettings.class, $VideoCompositionSettings_EventAccessor.class);
        a.put(VideoState.class, $VideoState_EventAccessor.class);
        a.put(TransformUILayer.class, $TransformUILayer_EventAccessor.class);
        a.put(RoxAdjustOperation.class, $RoxAdjustOperation_EventAccessor.class);
        a.put(RoxCropMaskOperation.class, $RoxCropMaskOperation_EventAccessor.class);
    }

    /**
     * The private constructor keeps the class to its static map, and the class itself never
     * creates an instance.
     */
    private $EventAccessorMap() {
    }
}
