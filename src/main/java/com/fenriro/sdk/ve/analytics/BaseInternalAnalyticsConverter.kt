/*
 * Turns an export-finished analytics event into a flat map of export statistics, and any other
 * event into an empty map. convert reads the list of VideoInfo in the event and derives the aspect
 * ratio label, resolutions, effect counts, source counts, durations and the video count from it,
 * then merges in the SDK info map. The aspect label comes from matching the stored ratio against
 * AspectsProvider's available aspects. Subclasses call convert first and add their own keys.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.license.buildVideoEditorSdkInfo
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.countUniqueSpeedEffects
import com.fenriro.sdk.ve.data.countUniqueVisualEffectsByType
import kotlin.math.abs

abstract class BaseInternalAnalyticsConverter(private val aspectsProvider: AspectsProvider) :
    InternalSdkAnalytics.InternalAnalyticsEventConverter {

    companion object {
        private const val KEY_EXPORT_SUCCESS = "export_success"
        private const val KEY_ASPECT_RATIO = "aspect_ratio"
        private const val VALUE_ASPECT_ORIGINAL = "original"
        private const val VALUE_ASPECT_16_9 = "16x9"
        private const val VALUE_ASPECT_9_16 = "9x16"
        private const val VALUE_ASPECT_4_3 = "4x3"
        private const val VALUE_ASPECT_4_5 = "4x5"
        private const val KEY_VIDEO_RESOLUTIONS = "video_resolutions"
        private const val KEY_PPT_EFFECTS = "ppt_effects"
        private const val KEY_SOURCES = "sources"
        private const val KEY_EXPORT_DURATION = "export_duration"
        private const val KEY_VIDEO_DURATION = "video_duration"
        private const val KEY_VIDEO_COUNT = "video_count"

        private const val KEY_VISUAL = "visual"
        private const val KEY_SPEED = "speed"
        private const val KEY_MASK = "mask"
        private const val KEY_COLOR = "color"
        private const val KEY_TEXT = "text"
        private const val KEY_STICKER = "sticker"
        private const val KEY_BLUR = "blur"

        private const val KEY_CAMERA = "camera"
        private const val KEY_GALLERY = "gallery"
        private const val KEY_PIP = "pip"
        private const val KEY_AUDIO = "audio"
        private const val KEY_SLIDESHOW = "slideshow"
    }

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> {
        if (event is EditorInternalAnalyticsEvent.ExportFinished) {
            val info = event.info
            // The aspect label comes from the first video whose ratio matches a known aspect, or
            // null if none does. Export duration sums every task, for example 1500 ms plus 2500 ms
            // gives milli2sec(4000), while video duration uses only the first video and 0 for an
            // empty list. SDK info is added last, so its values replace any keys here that share a
            // name.
            return mapOf(
                KEY_EXPORT_SUCCESS to event.exportSuccess,
                KEY_ASPECT_RATIO to info.mapNotNull { getAspectTitle(it.aspectRatio) }.firstOrNull(),
                KEY_VIDEO_RESOLUTIONS to info.map { it.size.toString() }.toSet(),
                KEY_PPT_EFFECTS to buildPptEffectsUsage(info),
                KEY_SOURCES to buildSources(info),
                KEY_EXPORT_DURATION to CoreTimeUtils.milli2sec(info.sumOf { it.exportTaskDurationMs }),
                KEY_VIDEO_DURATION to CoreTimeUtils.milli2sec(
                    info.firstOrNull()?.exportedVideoDurationMs ?: 0
                ),
                KEY_VIDEO_COUNT to info.size
            ) + buildVideoEditorSdkInfo()
        }
        // Only ExportFinished is handled here; subclasses depend on this empty result for events
        // they do not handle.
        return mapOf()
    }

    private fun buildPptEffectsUsage(info: List<VideoInfo>): Map<String, Int> {
        // Each value is counted over all videos together by the shared helpers; each integer is
        // the effect type code the helper filters on, and it is paired here with its output key.
        return mapOf(
            KEY_VISUAL to info.countUniqueVisualEffectsByType(1),
            KEY_SPEED to info.countUniqueSpeedEffects(),
            KEY_MASK to info.countUniqueVisualEffectsByType(4),
            KEY_COLOR to info.countUniqueVisualEffectsByType(0),
            KEY_TEXT to info.countUniqueVisualEffectsByType(7),
            KEY_STICKER to info.countUniqueVisualEffectsByType(2),
            KEY_BLUR to info.countUniqueVisualEffectsByType(6)
        )
    }

    /**
     * A clip title used in two videos counts once. Slideshow counts both slideshow source types
     * together, so a title found under both types is also counted once.
     */
    private fun buildSources(info: List<VideoInfo>): Map<String, Int> {
        // Sources are counted once per distinct title, audio once per distinct uri
        return mapOf(
            KEY_CAMERA to info.flatMap { it.filterSources(VideoSourceType.CAMERA) }
                .distinctBy { it.title }.size,
            KEY_GALLERY to info.flatMap { it.filterSources(VideoSourceType.GALLERY) }
                .distinctBy { it.title }.size,
            KEY_PIP to info.flatMap { it.filterSources(VideoSourceType.PIP) }
                .distinctBy { it.title }.size,
            KEY_SLIDESHOW to info.flatMap {
                it.filterSources(
                    VideoSourceType.SLIDESHOW,
                    VideoSourceType.CAMERA_SLIDESHOW
                )
            }.distinctBy { it.title }.size,
            KEY_AUDIO to info.flatMap { it.musicEffects }
                .distinctBy { it.sourceUri }.size
        )
    }

    private fun getAspectTitle(aspect: Double): String? {
        // Ratios are doubles, so they are compared within 1e-5 rather than for exact equality.
        // find returns the first match, and no match gives null, which ends in the else branch.
        // Aspects other than the five listed also map to null, which removes them from the
        // mapNotNull in convert.
        return aspectsProvider.availableAspects.find { abs(it.aspectRatio.aspect - aspect) < 1e-5 }.let {
            when (it) {
                is EditorAspectSettings.Original -> VALUE_ASPECT_ORIGINAL
                is EditorAspectSettings._16_9 -> VALUE_ASPECT_16_9
                is EditorAspectSettings._9_16 -> VALUE_ASPECT_9_16
                is EditorAspectSettings._4_3 -> VALUE_ASPECT_4_3
                is EditorAspectSettings._4_5 -> VALUE_ASPECT_4_5
                else -> null
            }
        }
    }

}
