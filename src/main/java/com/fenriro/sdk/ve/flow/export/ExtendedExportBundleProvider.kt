/*
 * Builds the result Bundle for an export by reading the saved editor session file together with
 * the exported videos' VideoInfo list. createBundleAsync runs on this class's own IO coroutine
 * scope and calls four extractors in turn: analytics JSON (createExportData with getEffectsInfo),
 * music Parcelables, blur-region JSON and text links. Each extractor deserializes
 * sessionHelper.sessionParamsFile on its own, so they share no state beyond the constructor
 * dependencies. The caller's input is passed through under "export_input" and the extracted data
 * is nested under "export_output".
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Serialization
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject

internal class ExtendedExportBundleProvider(
    private val sessionHelper: EditorSessionHelper,
    private val sessionSerializer: SessionSerializer
) : ExportBundleProvider {

    /**
     * A scope owned by this provider, so the file reading and JSON work in createBundleAsync run
     * on the IO dispatcher rather than the caller's thread.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    /**
     * Duration comes only from the first VideoInfo and is 0 for an empty list; resolutions, effect
     * keys and sources are collected into sets, so video_count counts distinct source objects
     * across all videos.
     */
    private fun createExportData(videosInfo: List<VideoInfo>): String {
        val deserializedEffects = SessionJsonSerializer
            .deserializeTypedEffects(sessionHelper.sessionParamsFile)

        // Only text and sticker params are kept; getEffectsInfo matches them to live drawables by
        // uuid to recover text and titles.
        val stickerEffects = deserializedEffects.filterIsInstance<SerializableObjectEffectParams>()

        val videoInfo = videosInfo.firstOrNull()
        val videoSources = videosInfo.flatMap { it.sources }.toSet()

        val exportData = mapOf<String, Any?>(
            "video_duration" to CoreTimeUtils.milli2sec(videoInfo?.exportedVideoDurationMs ?: 0),
            "video_resolutions" to videosInfo.map { it.size.toString() }.toSet(),
            "camera_effects" to sessionSerializer.deserializeCameraEffects().toSet(),
            "post_processing_effects" to videosInfo.map { getEffectsInfo(it.effects, stickerEffects) }
                .flatten().toSet(),
            "video_count" to videoSources.size,
            "video_sources" to videoSources.map { range ->
                mapOf(
                    "title" to range.title,
                    "type" to range.type,
                    "duration" to range.duration,
                    "startTime" to CoreTimeUtils.milli2sec(range.startMs.toLong()),
                    "endTime" to CoreTimeUtils.milli2sec(range.endMs.toLong())
                )
            }

        )
        // org.json converts the nested maps and sets into JSON objects and arrays.
        return JSONObject(exportData).toString()
    }

    /**
     * Each pair of video and deserialized blur effect is checked; a pair is skipped unless the
     * video holds a VisualTimedEffect with that uuid whose drawable has RectParams with non-null
     * params.
     */
    private fun extractBlurEffects(videosInfo: List<VideoInfo>): String {
        val pixelate = SessionJsonSerializer
            .deserializeBlurEffects(sessionHelper.sessionParamsFile)

        val exportBlursData = mutableListOf<ExportBlurData>()
        videosInfo.forEach { videoInfo ->
            pixelate.forEach { p13t ->
                val veEffect = videoInfo.effects.getEffect(p13t.uuid.uuid) as? VisualTimedEffect
                if (veEffect != null) {
                    val effectDrawable = veEffect.drawable
                    val renderProvider = effectDrawable.renderParamsProvider

                    if (renderProvider is RectParams && renderProvider.renderParams != null) {
                        val params = requireNotNull(renderProvider.renderParams)
                        // get(data) advances the buffer position, and rewind resets it to 0 so
                        // later readers of the same buffer still start at the beginning.
                        val data = FloatArray(params.capacity())
                        params.get(data)
                        params.rewind()
                        // Elements 0,1 and 6,7 are read as the top-left and bottom-right corners,
                        // so the buffer must hold at least 8 floats.
                        val topLeftX = data[0] // in pixels
                        val topLeftY = data[1] // in pixels
                        val bottomRightX = data[6] // in pixels
                        val bottomRightY = data[7] // in pixels

                        val videoWidth = videoInfo.size.width.toFloat()
                        val videoHeight = videoInfo.size.height.toFloat()

                        val rectWidth = bottomRightX - topLeftX
                        val rectHeight = bottomRightY - topLeftY

                        val centerX = topLeftX + rectWidth / 2
                        val centerY = topLeftY + rectHeight / 2

                        // Example: on a 1920x1080 video a 200x100 rect gives effectSide 200 and
                        // videoSide 1920, so a circle radius is 200/1920/2 ≈ 0.052 (5.2 after
                        // ×100) and a square's radius is hypot(200,200)/1920 ≈ 0.147 (14.7).
                        val videoSide = max(videoWidth, videoHeight)
                        val effectSide = max(rectWidth, rectHeight)

                        val radius = when {
                            ObjectEffect.BlurEffect.ShapeType.isCircle(p13t.type) ->
                                (effectSide / videoSide) / 2
                            ObjectEffect.BlurEffect.ShapeType.isSquare(p13t.type) ->
                                (kotlin.math.hypot(
                                    effectSide.toDouble(),
                                    effectSide.toDouble()
                                ).toFloat()) / videoSide
                            else -> 0f
                        }

                        // The centre is stored as a percentage of each video dimension, e.g.
                        // centerX 960 on width 1920 gives 50.
                        val coordinateParams = ExportBlurData.CoordinateParams(
                            centerX.div(videoWidth).times(100),
                            centerY.div(videoHeight).times(100),
                            videoWidth,
                            videoHeight,
                            radius.times(100)
                        )

                        // The end time is derived as start plus duration on the timeline, in
                        // milliseconds.
                        val blurData = ExportBlurData(
                            p13t.uuid.toString(),
                            p13t.type,
                            p13t.startOnTimelineMs,
                            p13t.startOnTimelineMs + p13t.effectDurationMs,
                            coordinateParams
                        )
                        exportBlursData.add(blurData)
                    }
                }
            }
        }
        val jsonArray = JSONArray()

        exportBlursData.forEach { blurData ->
            jsonArray.put(ExportBlurSerializer.createExportBlurDataJsonObject(blurData))
        }

        return jsonArray.toString()
    }

    /**
     * Produces one entry per deserialized music effect, in the same order.
     */
    private fun extractMusicEffects(): List<MusicEffectExportData> =

        SessionJsonSerializer.deserializeMusicEffects(sessionHelper.sessionParamsFile)
            .map {
                MusicEffectExportData(
                    it.sourceTitle,
                    it.type,
                    it.sourceUri
                )
            }

    /**
     * Only text effects with a non-null link are exported; orEmpty only satisfies the non-null
     * type, because the filter has already removed null links.
     */
    private fun extractTextLinks(): List<TextLinkData> {
        return SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
            .objectEffects
            .filterIsInstance<SerializableObjectEffectParams.Text>()
            .filter { it.appearanceParams.link != null }
            .map { text ->
                TextLinkData(
                    text.appearanceParams.text,
                    text.appearanceParams.link.orEmpty(),
                    text.startOnTimelineMs,
                    text.startOnTimelineMs + text.effectDurationMs
                )
            }
    }

    /**
     * Walks the visual stack, then the speed stack, and maps each drawable type code to a
     * serialized key; null keys are dropped and duplicates are kept here, leaving deduplication to
     * createExportData's toSet.
     */
    private fun getEffectsInfo(
        effects: Effects,
        objectEffects: List<SerializableObjectEffectParams>
    ): List<String> {
        val allEffects = effects.visualStack + effects.speedStack

        val effectsInfo = mutableListOf<String>()

        allEffects.forEach { effect ->
            val effectKey = when (effect.drawable.type) {
                // LUT filter
                0 -> {
                    // The cast and !! throw if a type-0 effect is not a VisualTimedEffect or has
                    // no cacheKey; the key is the file name without its extension, e.g.
                    // "/a/warm.png" gives "warm".
                    val cacheKey = (effect as VisualTimedEffect).drawable.cacheKey!!
                    val fileName = File(cacheKey).nameWithoutExtension
                    Serialization.prepareLutEffect(fileName)
                }

                // FX effect
                1 -> {
                    // Resolved by the drawable's simple class name; a null id adds no entry.
                    val id = VideoEffectsHelper.getResIdByEffectClass(
                        effect.drawable.javaClass.simpleName
                    )
                    id?.let(Serialization::prepareFxEffect)
                }

                // Object effects: text and stickers
                2, 7, 10 -> {
                    // Shadows the outer effect with the matching session params; only Text and
                    // Sticker give a key, and no uuid match gives null.
                    val effect = objectEffects
                        .firstOrNull { it.uuid.uuid == effect.drawable.uuid }

                    var result: String? = null
                    if (effect != null) {
                        if (effect is SerializableObjectEffectParams.Text) {
                            result = Serialization
                                .prepareTextEffect(effect.appearanceParams.text)
                        } else if (effect is SerializableObjectEffectParams.Sticker) {
                            result = Serialization.prepareStickerEffect(effect.title)
                        }

                    }
                    result
                }

                // Mask effect
                4 -> getName(
                    (effect as VisualTimedEffect).drawable as MaskDrawable
                )

                // Time effect
                3 -> {
                    val id = VideoEffectsHelper.getResIdByEffectClass(
                        effect.drawable.javaClass.simpleName
                    )
                    id?.let(Serialization::prepareTimeEffect)
                }

                // Transition effect
                8 -> {
                    val id = VideoEffectsHelper.getResIdByEffectClass(
                        effect.drawable.javaClass.simpleName
                    )
                    id?.let(Serialization::prepareTransitionEffect)
                }

                else -> null
            }
            effectKey?.let { effectsInfo.add(it) }
        }
        return effectsInfo
    }

    /**
     * An effectUri that is null or has no path segments falls back to an empty segment.
     */
    private fun getName(drawable: MaskDrawable): String {
        return Serialization.prepareMaskEffect(drawable.effectUri?.lastPathSegment ?: "")
    }

    /**
     * Extractors run one after another inside one async block, so an exception from any of them
     * surfaces at await; inputData may be null and is passed on unchanged.
     */
    override fun createBundleAsync(inputData: Parcelable?, videosInfo: List<VideoInfo>): Deferred<Bundle> = scope.async {
        val exportBundle = Bundle().apply {
            putString("analytics", createExportData(videosInfo))
            putParcelableArray("audio", extractMusicEffects().toTypedArray())
            putString("pixelate", extractBlurEffects(videosInfo))
            putParcelableArray("links", extractTextLinks().toTypedArray())
        }
        bundleOf("export_input" to inputData, "export_output" to exportBundle)
    }
}
