/*
 * Registries that map a class to the event accessor routing its events, one Kotlin object per
 * group, each exposing a mutable HashMap through @JvmField so Java reads it as a static field.
 * Only StateModelEventAccessors, LayerEventAccessors and RenderOperationEventAccessors fill their
 * maps, in init blocks; every other group's map is created empty. An object's init runs on first
 * access to it, so a filled group is complete before any caller can read it. Later writes to any
 * map are not synchronized, because HashMap is not thread-safe.
 */
package eventaccessors

import ly.img.android.pesdk.backend.layer.`$PaintGlLayer_EventAccessor`
import ly.img.android.pesdk.backend.layer.`$StickerGlLayer_EventAccessor`
import ly.img.android.pesdk.backend.layer.`$TextDesignGlLayer_EventAccessor`
import ly.img.android.pesdk.backend.layer.`$TextGlLayer_EventAccessor`
import ly.img.android.pesdk.backend.layer.`$TransformUILayer_EventAccessor`
import ly.img.android.pesdk.backend.layer.PaintGlLayer
import ly.img.android.pesdk.backend.layer.StickerGlLayer
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.backend.model.EventAccessorInterface
import ly.img.android.pesdk.backend.model.state.*
import ly.img.android.pesdk.backend.operator.preview.`$GlFilterOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.backend.operator.rox.`$RoxAdjustOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.`$RoxClarityOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.`$RoxCropMaskOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation

/*
 * The event accessors, in groups, by the class whose events they route. BRIVATIXEventAccessors
 * merges the groups into one index. StateModelEventAccessors holds the state models,
 * LayerEventAccessors the layers, RenderOperationEventAccessors the render operations; the other
 * groups are those of the editor screens.
 */

object ActionType {
    /**
     * Created empty here; lookups find only entries that callers put in later.
     */
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object StateModelEventAccessors {
    /**
     * Keys are exact classes, so a lookup with a subclass's Class does not find its parent's
     * entry.
     */
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()

    /**
     * Runs once, inside the JVM's class initialization of the object, so all eight entries are in
     * place before the first read of accessors.
     */
    init {
        // Each key gets a new accessor instance; a repeated key would replace the earlier value
        // rather than add a second one.
        accessors[EditorShowState::class.java] = `$EditorShowState_EventAccessor`()
        accessors[HistoryState::class.java] = `$HistoryState_EventAccessor`()
        accessors[LayerListSettings::class.java] = `$LayerListSettings_EventAccessor`()
        accessors[LoadState::class.java] = `$LoadState_EventAccessor`()
        accessors[TransformSettings::class.java] = `$TransformSettings_EventAccessor`()
        accessors[VideoCompositionSettings::class.java] = `$VideoCompositionSettings_EventAccessor`()
        accessors[VideoState::class.java] = `$VideoState_EventAccessor`()
        accessors[FrameSettings::class.java] = `$FrameSettings_EventAccessor`()
    }
}

object LayerEventAccessors {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()

    init {
        // Five layer classes, each mapped to its own generated accessor, following the same
        // one-instance-per-class pattern as the state models.
        accessors[PaintGlLayer::class.java] = `$PaintGlLayer_EventAccessor`()
        accessors[StickerGlLayer::class.java] = `$StickerGlLayer_EventAccessor`()
        accessors[TextDesignGlLayer::class.java] = `$TextDesignGlLayer_EventAccessor`()
        accessors[TextGlLayer::class.java] = `$TextGlLayer_EventAccessor`()
        accessors[TransformUILayer::class.java] = `$TransformUILayer_EventAccessor`()
    }
}

object RenderOperationEventAccessors {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()

    init {
        // Four operations are registered here: the GL filter and the three Rox operations.
        accessors[GlFilterOperation::class.java] = `$GlFilterOperation_EventAccessor`()
        accessors[RoxAdjustOperation::class.java] = `$RoxAdjustOperation_EventAccessor`()
        accessors[RoxClarityOperation::class.java] = `$RoxClarityOperation_EventAccessor`()
        accessors[RoxCropMaskOperation::class.java] = `$RoxCropMaskOperation_EventAccessor`()
    }
}

/**
 * Like ActionType, this group starts with an empty map.
 */
object Coordinator {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupG2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupH {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object ValueProvider {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupJ {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupK {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupL {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupM {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

/**
 * Empty at creation; the name is not borne out by any content.
 */
object ImageFetcher {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupO {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupP {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupQ2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupR2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupS2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupT2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupU2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object Scheduler {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupW2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object Store {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

object EventGroupY2 {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}

/**
 * The last group, also created empty.
 */
object LicenseManager {
    @JvmField
    val accessors = HashMap<Class<*>, EventAccessorInterface>()
}
