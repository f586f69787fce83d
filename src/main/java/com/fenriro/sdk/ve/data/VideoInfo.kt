/*
 * Holds the outcome of one export: task and video durations, output size, aspect ratio, applied
 * effects, music effects and per-source time ranges. Its filters pick sources by type name and
 * effects by drawable type. Each filter walks one stored list in order and returns a new list, so
 * the held lists are never changed.
 */
package com.fenriro.sdk.ve.data

import android.util.Size

import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

data class VideoInfo(
    val exportTaskDurationMs: Long,
    val exportedVideoDurationMs: Long,
    val size: Size,
    val aspectRatio: Double,
    val effects: Effects,
    val musicEffects: List<MusicEffect>,
    val sources: List<VideoInfoRange>
) {
    /**
     * One source's span in the exported video; type is plain text, and the filters compare it
     * against enum names without regard to case.
     */
    data class VideoInfoRange(val title: String?, val type: String, val duration: Long,
                              val startMs: Int, val endMs: Int)

    fun filterSources(type: VideoSourceType): List<VideoInfoRange> {
        val result: MutableList<VideoInfoRange> = ArrayList()
        for (videoInfoRange in sources) {
            // Compares against the enum's toString text ignoring case, so a type stored in lower
            // case still matches an upper-case enum name.
            if (type.toString().equals(videoInfoRange.type, ignoreCase = true)) {
                result.add(videoInfoRange)
            }
        }
        return result
    }

    fun filterSources(firstType: VideoSourceType, secondType: VideoSourceType): List<VideoInfoRange> {
        val result: MutableList<VideoInfoRange> = ArrayList()
        for (videoInfoRange in sources) {
            // Each range is tested once, so it is added at most once even when both arguments are
            // the same type.
            val matched = firstType.toString().equals(videoInfoRange.type, true)
                    || secondType.toString().equals(videoInfoRange.type, true)

            if (matched) {
                result.add(videoInfoRange)
            }
        }
        return result
    }

    fun filterSpeedEffects(): List<SpeedTimedEffect> {
        val result: MutableList<SpeedTimedEffect> = ArrayList()
        for (effect in effects.speedStack) {
            // Keeps only speed effects whose drawable type is exactly 3, in speedStack order;
            // countUniqueSpeedEffects builds on this.
            if (effect.drawable.type == 3) {
                result.add(effect)
            }
        }
        return result
    }

    fun filterVisualEffects(type: Int): List<VisualTimedEffect> {
        val result: MutableList<VisualTimedEffect> = ArrayList()
        for (effect in effects.visualStack) {
            // Returns an empty list when no visual effect has the requested type.
            if (effect.drawable.type == type) {
                result.add(effect)
            }
        }
        return result
    }
}
