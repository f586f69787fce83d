/*
 * Keeps a registry that maps numeric effect ids to effect classes and resource identifiers, and
 * builds providers or effect instances from it. The take functions intersect the ids in
 * FenriroLicenseManager.license.postProcessingEffects with one category map and wrap each
 * surviving entry in a provider for that category. Transition lists are the exception: they come
 * from the full or auto-cut maps with no license check. Lookup functions translate between ids,
 * classes and class simple names across the combined maps. The create functions build single
 * drawables, by reflection for fx effects, and gifDecoderProvider is shared state that must be
 * assigned before any GIF effect is created.
 */
package com.fenriro.sdk.effects.ve

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.blur.BlurDrawable
import com.fenriro.sdk.effects.ve.equalizer.BaritoneEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.BaseEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.ElfEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EqualizerEffectProvider
import com.fenriro.sdk.effects.ve.equalizer.GiantEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.RobotEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.SquirrelEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.VibratoEqualizerEffect
import com.fenriro.sdk.effects.ve.lut.LUTDrawable
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.effects.ve.`object`.CaptionsObjectDrawable
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.effects.ve.`object`.GifObjectDrawable
import com.fenriro.sdk.effects.ve.`object`.TextObjectDrawable
import com.fenriro.sdk.effects.ve.speed.BaseSpeedEffectDrawable
import com.fenriro.sdk.effects.ve.speed.RapidEffect
import com.fenriro.sdk.effects.ve.speed.SlowMotionEffect
import com.fenriro.sdk.effects.ve.speed.SpeedEffectProvider
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProviderImpl
import com.fenriro.sdk.effects.ve.transitions.fade.FadeTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrolldown.ScrollDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollleft.ScrollLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollright.ScrollRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollup.ScrollUpTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.spinright.SpinTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipdown.WhipDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipleft.WhipLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipright.WhipRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipup.WhipUpTransitionDrawable
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable
import com.fenriro.sdk.effects.ve.visual.FxEffectProvider
import com.fenriro.sdk.effects.ve.visual.acid.AcidDrawable
import com.fenriro.sdk.effects.ve.visual.cathode.CathodeDrawable
import com.fenriro.sdk.effects.ve.visual.flash.FlashDrawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch2Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch3Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.GlitchDrawable
import com.fenriro.sdk.effects.ve.visual.heatmap.HeatMapDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.DSLRKaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.KaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.lumiere.LumiereDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelDynamicDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelStaticDrawable
import com.fenriro.sdk.effects.ve.visual.polaroid.PolaroidDrawable
import com.fenriro.sdk.effects.ve.visual.rave.RaveDrawable
import com.fenriro.sdk.effects.ve.visual.soul.SoulDrawable
import com.fenriro.sdk.effects.ve.visual.stars.StarsDrawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition1Drawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition4Drawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDefocusDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDiagonalDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelMirroredDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelVisionDrawable
import com.fenriro.sdk.effects.ve.visual.tvfoam.TVFoamDrawable
import com.fenriro.sdk.effects.ve.visual.twitch.TwitchDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.DVCamDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHS2Drawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.effects.ve.visual.zoom.Zoom2Drawable
import com.fenriro.sdk.effects.ve.visual.zoom.ZoomDrawable
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import kotlin.properties.Delegates

object VideoEffectsHelper {
    /**
     * Length of every transition built by the take transition functions, passed through
     * CoreTimeUtils.milli2sec and turned into a Float before it reaches the provider.
     */
    const val TRANSITION_DURATION_MS = 500L

    /**
     * Ids follow a block per category: 1xx visual, 2xx speed, 3xx equalizer, 4xx transition.
     * allEffects relies on these blocks not overlapping. The resource identifier string is what
     * createFxEffect and the enabledEffects filters match against.
     */
    private val visualEffects: Map<Long, VideoEffect<out BaseVisualEffectDrawable>> = mapOf(
        101L to VideoEffect(AcidDrawable::class.java, "acid_whip"),
        102L to VideoEffect(CathodeDrawable::class.java, "cathode"),
        103L to VideoEffect(FlashDrawable::class.java, "flash"),
        104L to VideoEffect(GlitchDrawable::class.java, "glitch"),
        105L to VideoEffect(Glitch2Drawable::class.java, "glitch2"),
        106L to VideoEffect(Glitch3Drawable::class.java, "glitch3"),
        107L to VideoEffect(HeatMapDrawable::class.java, "heat_map"),
        108L to VideoEffect(DSLRKaleidoscopeDrawable::class.java, "dslr_kaleidoscope"),
        109L to VideoEffect(KaleidoscopeDrawable::class.java, "kaleidoscope"),
        110L to VideoEffect(LumiereDrawable::class.java, "lumiere"),
        111L to VideoEffect(PixelDynamicDrawable::class.java, "pixel_dynamic"),
        112L to VideoEffect(PixelStaticDrawable::class.java, "pixel_static"),
        113L to VideoEffect(PolaroidDrawable::class.java, "polaroid"),
        114L to VideoEffect(RaveDrawable::class.java, "rave"),
        115L to VideoEffect(SoulDrawable::class.java, "soul"),
        116L to VideoEffect(StarsDrawable::class.java, "stars"),
        117L to VideoEffect(Transition1Drawable::class.java, "transition1"),
        120L to VideoEffect(Transition4Drawable::class.java, "transition4"),
        121L to VideoEffect(TVFoamDrawable::class.java, "tv_foam"),
        122L to VideoEffect(DVCamDrawable::class.java, "dv_cam"),
        123L to VideoEffect(VHSDrawable::class.java, "vhs"),
        124L to VideoEffect(VHS2Drawable::class.java, "vhs2"),
        125L to VideoEffect(ZoomDrawable::class.java, "zoom"),
        126L to VideoEffect(Zoom2Drawable::class.java, "zoom2"),
        127L to VideoEffect(TwitchDrawable::class.java, "twitch"),
        128L to VideoEffect(TransitionDefocusDrawable::class.java, "transition_defocus"),
        129L to VideoEffect(TransitionDiagonalDrawable::class.java, "transition_diagonal"),
        130L to VideoEffect(
            TransitionTunnelMirroredDrawable::class.java,
            "transition_tunnel_mirrored"
        ),
        131L to VideoEffect(TransitionTunnelVisionDrawable::class.java, "transition_tunnel_vision")
    )

    /**
     * Speed effects listed by the license; createSpeedEffect builds these same two classes
     * directly from a speed value, without an id.
     */
    private val timeEffects: Map<Long, VideoEffect<out BaseSpeedEffectDrawable>> = mapOf(
        201L to VideoEffect(RapidEffect::class.java, "rapid"),
        202L to VideoEffect(SlowMotionEffect::class.java, "slow_motion")
    )

    /**
     * Resource identifiers of every visual effect, in the map's insertion order, because mapOf
     * keeps the order of its pairs. This is the default enabledEffects list of
     * takeAvailableFxEffects.
     */
    val visualEffectsResIds = visualEffects
        .values
        .map { it.resourceIdentifier }

    /**
     * Insertion order sets the order of the returned providers, because filterKeys keeps it. With
     * every id licensed, elf (303) therefore comes before baritone (301).
     */
    private val equalizerEffects: Map<Long, VideoEffect<out BaseEqualizerEffect>> = mapOf(
        303L to VideoEffect(ElfEqualizerEffect::class.java, "elf"),
        301L to VideoEffect(BaritoneEqualizerEffect::class.java, "baritone"),
        302L to VideoEffect(EchoEqualizerEffect::class.java, "echo"),
        304L to VideoEffect(GiantEqualizerEffect::class.java, "giant"),
        305L to VideoEffect(RobotEqualizerEffect::class.java, "robot"),
        306L to VideoEffect(SquirrelEqualizerEffect::class.java, "squirrel"),
        307L to VideoEffect(VibratoEqualizerEffect::class.java, "vibrato"),
    )

    /**
     * Complete transition set; every entry becomes a provider in takeAvailableTransitionEffects,
     * whatever the license holds.
     */
    private val transitionEffects: Map<Long, VideoEffect<out BaseTransitionEffectDrawable>> = mapOf(
        401L to VideoEffect(WhipUpTransitionDrawable::class.java, "whip_up"),
        402L to VideoEffect(WhipDownTransitionDrawable::class.java, "whip_down"),
        403L to VideoEffect(WhipLeftTransitionDrawable::class.java, "whip_left"),
        404L to VideoEffect(WhipRightTransitionDrawable::class.java, "whip_right"),
        405L to VideoEffect(ScrollUpTransitionDrawable::class.java, "scroll_up"),
        406L to VideoEffect(ScrollDownTransitionDrawable::class.java, "scroll_down"),
        407L to VideoEffect(ScrollLeftTransitionDrawable::class.java, "scroll_left"),
        408L to VideoEffect(ScrollRightTransitionDrawable::class.java, "scroll_right"),
        409L to VideoEffect(SpinTransitionDrawable::class.java, "spin"),
        410L to VideoEffect(FadeTransitionDrawable::class.java, "fade"),
    )

    /**
     * Subset of transitionEffects under the same ids and classes, so id and class lookups through
     * allEffects still resolve these entries although this map is not part of allEffects.
     */
    private val transitionEffectsAutoCut: Map<Long, VideoEffect<out BaseTransitionEffectDrawable>> = mapOf(
        405L to VideoEffect(ScrollUpTransitionDrawable::class.java, "scroll_up"),
        406L to VideoEffect(ScrollDownTransitionDrawable::class.java, "scroll_down"),
        407L to VideoEffect(ScrollLeftTransitionDrawable::class.java, "scroll_left"),
        408L to VideoEffect(ScrollRightTransitionDrawable::class.java, "scroll_right"),
        410L to VideoEffect(FadeTransitionDrawable::class.java, "fade"),
    )

    /**
     * Union used by the id/class lookups; with `+` a repeated key would keep the later map's
     * entry, and the shown keys never repeat. The auto-cut maps are left out because their entries
     * duplicate ones already here.
     */
    private val allEffects: Map<Long, VideoEffect<out Any>> =
        visualEffects + timeEffects + equalizerEffects + transitionEffects

    /**
     * Subset of visualEffects with identical ids and classes; used only to build the default
     * enabledEffects list of takeAvailableFxEffectsAutoCut.
     */
    private val visualEffectsAutoCut: Map<Long, VideoEffect<out BaseVisualEffectDrawable>> = mapOf(
        103L to VideoEffect(FlashDrawable::class.java, "flash"),
        104L to VideoEffect(GlitchDrawable::class.java, "glitch"),
        105L to VideoEffect(Glitch2Drawable::class.java, "glitch2"),
        109L to VideoEffect(KaleidoscopeDrawable::class.java, "kaleidoscope"),
        110L to VideoEffect(LumiereDrawable::class.java, "lumiere"),
        113L to VideoEffect(PolaroidDrawable::class.java, "polaroid"),
        114L to VideoEffect(RaveDrawable::class.java, "rave"),
        115L to VideoEffect(SoulDrawable::class.java, "soul"),
        116L to VideoEffect(StarsDrawable::class.java, "stars"),
        117L to VideoEffect(Transition1Drawable::class.java, "transition1"),
        120L to VideoEffect(Transition4Drawable::class.java, "transition4"),
        123L to VideoEffect(VHSDrawable::class.java, "vhs"),
        125L to VideoEffect(ZoomDrawable::class.java, "zoom"),
        126L to VideoEffect(Zoom2Drawable::class.java, "zoom2"),
        127L to VideoEffect(TwitchDrawable::class.java, "twitch"),
        128L to VideoEffect(TransitionDefocusDrawable::class.java, "transition_defocus"),
        129L to VideoEffect(TransitionDiagonalDrawable::class.java, "transition_diagonal"),
        130L to VideoEffect(
            TransitionTunnelMirroredDrawable::class.java,
            "transition_tunnel_mirrored"
        ),
        131L to VideoEffect(TransitionTunnelVisionDrawable::class.java, "transition_tunnel_vision")
    )

    /**
     * Returns a provider for each visual effect that is both licensed and named in enabledEffects,
     * in visualEffects order.
     */
    @JvmStatic
    fun takeAvailableFxEffects(
        context: Context,
        enabledEffects: List<String> = visualEffectsResIds
    ): List<VideoEffectProvider<EffectDrawable>> {
        // Read on every call, so a license change is picked up the next time the list is
        // requested.
        val ids = FenriroLicenseManager.license.postProcessingEffects
        // The license filter runs first, by numeric key; the second filter compares each
        // provider's id with the strings in enabledEffects. An empty enabledEffects or an empty
        // license set gives an empty list.
        return getVisualEffectsByIds(context, ids).filter { it.id in enabledEffects }
    }

    /**
     * Returns an equalizer provider for each licensed equalizer id, with no second filter.
     */
    @JvmStatic
    fun takeAvailableEqualizerEffects(
        context: Context,
    ): List<VideoEffectProvider<EqualizerEffect>> {
        val ids = FenriroLicenseManager.license.postProcessingEffects
        return getEqualizerEffectsByIds(context, ids)
    }

    /**
     * Returns a speed provider for each licensed speed id.
     */
    @JvmStatic
    fun takeAvailableSpeedEffects(
        context: Context,
    ): List<VideoEffectProvider<EffectDrawable>> {
        val ids = FenriroLicenseManager.license.postProcessingEffects
        return getSpeedEffectsByIds(context, ids)
    }

    /**
     * Returns one provider per entry in transitionEffects, always all ten, because no license
     * lookup is made.
     */
    fun takeAvailableTransitionEffects(
        context: Context,
    ): List<TransitionEffectProvider<EffectDrawable>> {
        return transitionEffects.values.map {
            // Each provider gets the same fixed duration and the VideoEffect entry that names its
            // drawable class.
            TransitionEffectProviderImpl(
                context,
                CoreTimeUtils.milli2sec(TRANSITION_DURATION_MS).toFloat(),
                it
            )
        }
    }

    /**
     * Same as takeAvailableTransitionEffects but limited to the five auto-cut transitions.
     */
    fun takeAvailableTransitionEffectsAutoCut(
        context: Context,
    ): List<TransitionEffectProvider<EffectDrawable>> {
        return transitionEffectsAutoCut.values.map {
            TransitionEffectProviderImpl(
                context,
                CoreTimeUtils.milli2sec(TRANSITION_DURATION_MS).toFloat(),
                it
            )
        }
    }

    /**
     * The default enabledEffects is built from visualEffectsAutoCut on each call, so only the
     * auto-cut visuals survive unless the caller passes its own list.
     */
    @JvmStatic
    fun takeAvailableFxEffectsAutoCut(
        context: Context,
        enabledEffects: List<String> = visualEffectsAutoCut.map { it.value }.map { it.resourceIdentifier }
    ): List<VideoEffectProvider<EffectDrawable>> {
        val ids = FenriroLicenseManager.license.postProcessingEffects
        // Both fx variants share this path and differ only in the enabledEffects list applied
        // after the license filter.
        return getVisualEffectsByIds(context, ids).filter { it.id in enabledEffects }
    }

    /**
     * Keeps only the visual entries whose key is in ids and wraps each in an FxEffectProvider;
     * license ids outside the 1xx block are dropped here.
     */
    private fun getVisualEffectsByIds(
        context: Context,
        ids: Set<Long>
    ): List<VideoEffectProvider<EffectDrawable>> {
        return visualEffects.filterKeys(ids::contains)
            .values
            .map { FxEffectProvider(context, it) }
    }

    /**
     * Same pattern as getVisualEffectsByIds over the equalizer map, wrapping entries in
     * EqualizerEffectProvider.
     */
    private fun getEqualizerEffectsByIds(
        context: Context,
        ids: Set<Long>
    ): List<VideoEffectProvider<EqualizerEffect>> {
        return equalizerEffects.filterKeys(ids::contains)
            .values
            .map { EqualizerEffectProvider(context, it) }
    }

    /**
     * Same pattern over the speed map, with one extra ordering step.
     */
    private fun getSpeedEffectsByIds(
        context: Context,
        ids: Set<Long>
    ): List<VideoEffectProvider<EffectDrawable>> {
        // Sorting is by resource identifier string, descending: "slow_motion" sorts after "rapid",
        // so with both licensed the slow motion provider comes first.
        return timeEffects.filterKeys(ids::contains)
            .values
            .sortedByDescending { it.resourceIdentifier }
            .map { SpeedEffectProvider(context, it) }
    }

    /**
     * Returns the class registered under id, or null when no category holds it. The scan over
     * entries finds the same entry a direct key lookup would, since keys are unique.
     */
    fun getClassByEffectId(id: Long): Class<*>? {
        return allEffects.entries.find { it.key == id }?.value?.clazz
    }

    /**
     * Reverse of getClassByEffectId, returning the first matching key in insertion order, or -1
     * when the class is not registered. The shown maps list each class once, so the first match is
     * the only one.
     */
    fun getIdByEffectClass(clazz: Class<*>): Long =
        allEffects.entries.find { it.value.clazz == clazz }?.key ?: -1

    /**
     * Matches by Class.simpleName, so the caller passes a bare class name such as
     * "FadeTransitionDrawable" and gets "fade"; returns null when nothing matches.
     */
    @JvmStatic
    fun getResIdByEffectClass(clazz: String): String? {
        // Builds the same union as allEffects again on every call before searching it.
        return (visualEffects + timeEffects + equalizerEffects + transitionEffects)
            .entries.find { it.value.clazz.simpleName == clazz }?.value?.resourceIdentifier
    }

    /**
     * Wraps the caller's UUID, bitmap, rectangle and square size in a BlurDrawable; no registry
     * lookup is involved.
     */
    @JvmStatic
    fun createBlurEffect(
        customUuid: UUID,
        bitmap: Bitmap,
        params: RectParams,
        squareSize: Int
    ): VisualEffectDrawable {
        return BlurDrawable(customUuid, bitmap, params, squareSize)
    }

    /**
     * Builds a captions drawable directly from the given bitmap and rectangle, outside the id
     * registry.
     */
    @JvmStatic
    fun createCaptionsEffect(
        customUuid: UUID,
        bitmap: Bitmap,
        params: RectParams
    ): VisualEffectDrawable {
        return CaptionsObjectDrawable(customUuid, bitmap, params)
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun createFxEffect(context: Context, resourceIdentifier: String): VisualEffectDrawable? {
        // Looks the effect up by resource identifier, not by id; an unknown identifier returns
        // null instead of throwing.
        val effect = visualEffects.values.find { it.resourceIdentifier == resourceIdentifier }
        if (effect == null) {
            return null;
        }

        // Effect constructors may only take AssetManager arguments
        val constructor = effect.clazz.constructors.single()
        // single() throws when the class has no public constructor or more than one. Each
        // parameter is filled with context.assets, so a no-arg constructor gets an empty array and
        // a constructor with any other parameter type fails with IllegalArgumentException before
        // anything is instantiated.
        val params = constructor.parameterTypes.map { clazz ->
            when (clazz) {
                AssetManager::class.java -> context.assets
                else -> throw IllegalArgumentException("Not supported constructor!")
            }
        }.toTypedArray()

        // The spread passes the AssetManager instances in the constructor's parameter order.
        return constructor.newInstance(*params) as VisualEffectDrawable
    }

    /**
     * Reads gifDecoderProvider, so this throws IllegalStateException if that property has not been
     * assigned yet.
     */
    @JvmStatic
    fun createGifEffect(customUuid: UUID, uri: Uri, params: RectParams): VisualEffectDrawable {
        return GifObjectDrawable(
            customUuid,
            gifDecoderProvider,
            uri,
            params
        )
    }

    /**
     * Loads the LUT image from the file path in pathKey and also hands that path on to
     * LUTDrawable.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class, SecurityException::class)
    fun createLutEffect(pathKey: String, videoSize: Size): VisualEffectDrawable {
        // use closes the stream even if decoding throws; a missing file raises
        // FileNotFoundException from the FileInputStream constructor.
        val bitmap = FileInputStream(pathKey).use { BitmapFactory.decodeStream(it) }
        return LUTDrawable(pathKey, videoSize, bitmap)
    }

    /**
     * Builds a mask drawable from the Uri alone.
     */
    @JvmStatic
    fun createMaskEffect(uri: Uri): VisualEffectDrawable {
        return MaskDrawable(uri)
    }

    /**
     * Chooses the speed class from the value alone: 0.5 gives SlowMotionEffect(0.5), while exactly
     * 1 and 2.0 both give RapidEffect. Zero and negative values also fall into the slow motion
     * branch.
     */
    @JvmStatic
    fun createSpeedEffect(speed: Float): SpeedEffectDrawable {
        return if (speed < 1) SlowMotionEffect(speed) else RapidEffect(speed)
    }

    /**
     * Builds a text drawable from an already rendered bitmap and its rectangle.
     */
    @JvmStatic
    fun createTextEffect(
        customUuid: UUID,
        bitmap: Bitmap,
        params: RectParams
    ): VisualEffectDrawable {
        return TextObjectDrawable(customUuid, bitmap, params)
    }

    /**
     * Delegates.notNull has no initial value and throws on any read before the first assignment,
     * so callers must set this before createGifEffect.
     */
    var gifDecoderProvider: GifDecoderProvider by Delegates.notNull()
}
