/*
 * Turns one auto-cut theme JSON object into a track name plus a list of timed visual effects.
 * parse reads the track and interval array, and parseEffects walks the intervals in order. For
 * each interval it converts seconds to milliseconds, takes only the first effect entry, and
 * dispatches on its type to getVisualEffect or getTransition. Each of those picks a provider by id
 * and wraps its drawable with start and end positions from DurationHelper. The parser holds no
 * state between calls.
 */
package com.fenriro.sdk.ve.data.autocut

import android.util.Log
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import org.json.JSONArray
import org.json.JSONObject

class AutoCutThemesJsonParser {

    /**
     * Takes the first transition provider whose id equals name, casts what it provides to
     * VisualEffectDrawable, and stores each bound both as a DurationHelper bundle and as the raw
     * milliseconds.
     */
    private fun getTransition(
        name: String,
        timeFrom: Int,
        timeTo: Int,
        transitions: List<TransitionEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ): VisualTimedEffect {
        val afterEffect = transitions.firstOrNull { it.id == name }?.provide() as VisualEffectDrawable
        return VisualTimedEffect(
            afterEffect,
            durationHelper.getTimeBundleFromTotalPosition(timeFrom),
            timeFrom,
            durationHelper.getTimeBundleFromTotalPosition(timeTo),
            timeTo
        )
    }

    /**
     * Same lookup and wrapping as getTransition, but searches the visual effect providers.
     */
    private fun getVisualEffect(
        name: String,
        timeFrom: Int,
        timeTo: Int,
        visualEffects: List<VideoEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ): VisualTimedEffect {
        val afterEffect = visualEffects.firstOrNull { it.id == name }?.provide() as VisualEffectDrawable

        return VisualTimedEffect(
            afterEffect,
            durationHelper.getTimeBundleFromTotalPosition(timeFrom),
            timeFrom,
            durationHelper.getTimeBundleFromTotalPosition(timeTo),
            timeTo
        )
    }

    private fun parseEffects(
        intervalsJson: JSONArray,
        visualEffects: List<VideoEffectProvider<EffectDrawable>>,
        transitions: List<TransitionEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ): MutableList<VisualTimedEffect> {
        var effects: MutableList<VisualTimedEffect> = ArrayList()
        for (i in 0 until intervalsJson.length()) {

            val effectObject = intervalsJson[i] as JSONObject

            // Times arrive in seconds, so "from": 1.5 becomes 1500 ms.
            val from = transformToMs(effectObject.getDouble(KEY_EFFECT_TIME_FROM))
            val to = transformToMs(effectObject.getDouble(KEY_EFFECT_TIME_TO))

            // Only index 0 is read, so later entries in an interval's effects array are ignored;
            // an empty array makes JSONArray.get throw JSONException.
            val effectsObject = effectObject.getJSONArray(KEY_EFFECTS)[0] as JSONObject

            val name = effectsObject.getString(KEY_EFFECT_NAME)
            val type = effectsObject.getString(KEY_EFFECT_TYPE)

            // Type matching is exact and case-sensitive; any other value throws and ends the whole
            // parse, so no partial list comes back.
            val effect = when (type) {
                EFFECT_TYPE_VISUAL -> {
                    getVisualEffect(
                        name,
                        from,
                        to,
                        visualEffects,
                        durationHelper
                    )
                }
                EFFECT_TYPE_TRANSITION -> {
                    getTransition(
                        name,
                        from,
                        to,
                        transitions,
                        durationHelper
                    )
                }
                else -> throw Exception("can't parse effect of type - $type")
            }
            effects.add(effect)
        }
        return effects
    }

    private fun transformToMs(seconds: Double): Int {
        // toInt truncates toward zero, so 1.2345 s gives 1234.5 and then 1234 ms.
        return (seconds * 1000).toInt()
    }

    /**
     * getJSONArray and getString throw JSONException when "intervals" or "track" is missing. The
     * returned effects keep the order of the intervals array.
     */
    fun parse(
        jsonObject: JSONObject,
        visualEffects: List<VideoEffectProvider<EffectDrawable>>,
        transitions: List<TransitionEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ): AutoCutThemeWithTrackId {
        Log.d(TAG, "parse $jsonObject")

        val intervals = jsonObject.getJSONArray(KEY_INTERVALS)
        val trackName = jsonObject.getString(KEY_TRACK_NAME)
        val effects = parseEffects(
            intervals,
            visualEffects,
            transitions,
            durationHelper
        )

        return AutoCutThemeWithTrackId(trackName, effects)
    }

    /**
     * These keys must match the JSON field names exactly, and the two type strings are the only
     * values the when in parseEffects accepts.
     */
    companion object {
        private const val KEY_TRACK_NAME = "track"
        private const val KEY_INTERVALS = "intervals"
        private const val KEY_EFFECTS = "effects"
        private const val KEY_EFFECT_TIME_FROM = "from"
        private const val KEY_EFFECT_TIME_TO = "to"
        private const val KEY_EFFECT_TYPE = "type"
        private const val KEY_EFFECT_NAME = "name"

        private const val EFFECT_TYPE_VISUAL = "visual"
        private const val EFFECT_TYPE_TRANSITION = "transition"

        private const val TAG = "AutoCutThemes"
    }

}
