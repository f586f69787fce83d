/*
 * Converts each caption into an effect in the caller's context, then on the main dispatcher
 * inserts the effects, rewinds to the start, clears the playable segment and starts caption
 * playback.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.util.Log
import com.fenriro.android.sdk.ve.timeline.captions.emptyPlayableSegment
import com.fenriro.sdk.veui.captions.CaptionsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ObjectEffectEditorViewModel.addCaptionsEffectsJob(
    captions: List<CaptionsData>
) {
    val captionsEffects = captions.map {
        toCaptionEffect(it)
    }

    // Only the steps that touch the view model's state are switched to Dispatchers.Main; the
    // mapping above runs before the switch.
    withContext(Dispatchers.Main) {
        captionsEffects.forEach {
            onEffectInserted(it)
        }
        Log.d("CaptionsProcessor", "Captions added")
        setVideoPosition(0, true, false)
        onPlayableSegmentChanged(emptyPlayableSegment())
        setCaptionsPlaying(true)
    }
}
