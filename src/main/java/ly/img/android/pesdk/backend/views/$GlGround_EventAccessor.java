// The event accessor of the GL preview view (GlGround, a stand-in for the renderer, which
// can't run here): every change of the stage marks the preview for drawing again.
package ly.img.android.pesdk.backend.views;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2;

/**
 * Only synchronyCalls receives entries; the main-thread and worker-thread maps stay empty, so all
 * thirteen subscribed events go through the synchrony map. Each entry key has the form
 * "StateClass.EVENT".
 */
public class $GlGround_EventAccessor implements EventAccessorInterface {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * The call made on initialization, kept apart from the keyed maps.
     */
    private static final Call initCall = new EventCallDispatcher2(20);

    static {
        // Each key gets its own EventCallDispatcher2 number, 7 through 19, in the order listed,
        // and the init call has 20; keep them distinct when adding an event.
        synchronyCalls.put("EditorShowState.CHANGE_SIZE", new EventCallDispatcher2(7));
        synchronyCalls.put("EditorShowState.TRANSFORMATION", new EventCallDispatcher2(8));
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", new EventCallDispatcher2(9));
        synchronyCalls.put("EditorShowState.CANVAS_MODE", new EventCallDispatcher2(10));
        synchronyCalls.put("EditorShowState.IMAGE_RECT", new EventCallDispatcher2(11));
        synchronyCalls.put("EditorShowState.RESUME", new EventCallDispatcher2(12));
        synchronyCalls.put("EditorShowState.PAUSE", new EventCallDispatcher2(13));
        synchronyCalls.put("EditorShowState.UI_OVERLAY_INVALID", new EventCallDispatcher2(14));
        synchronyCalls.put("EditorShowState.STAGE_OVERLAP", new EventCallDispatcher2(15));
        synchronyCalls.put("LayerListSettings.LAYER_LIST", new EventCallDispatcher2(16));
        synchronyCalls.put("LayerListSettings.SELECTED_LAYER", new EventCallDispatcher2(17));
        synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", new EventCallDispatcher2(18));
        // Adding an event here alone is not enough: it needs a matching handler method below.
        synchronyCalls.put("TransformSettings.TRANSFORMATION", new EventCallDispatcher2(19));
    }

    /**
     * Each handler ignores eventSet and revert and casts object to GlGround, so a listener of
     * another type throws ClassCastException. All fourteen handlers, onInit included, make the
     * same single call.
     */
    public static void onSizeChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onShowTransformationChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onShowPreviewDirty(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onCanvasModeChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onImageRectChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onEditorResume(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onEditorPause(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onUiOverlayInvalid(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onStageOverlapChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onLayerListChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onSelectedLayerChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onLayerPreviewDirty(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    public static void onTransformSettingsChanged(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    /**
     * Runs for the init call as well, so the preview is marked once even before any event arrives.
     */
    public static void onInit(EventSetInterface eventSet, Object object, boolean revert) {
        ((GlGround) object).onStageChanged();
    }

    /**
     * Returns the shared static map itself, so a caller that changed it would change it for every
     * instance.
     */
    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
