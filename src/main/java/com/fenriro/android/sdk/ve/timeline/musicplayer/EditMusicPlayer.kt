package com.fenriro.android.sdk.ve.timeline.musicplayer

import android.content.Context
import android.util.Range
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlin.math.min

/**
 * Plays the track being edited in the track and equalizer sheets: the part between the trim
 * handles in a loop, at the chosen volume, fading in at its start and out at its end. Trim and seek
 * positions come as percent of the whole track; play positions are in milliseconds.
 */
class EditMusicPlayer(private val audioPlayer: AudioPlayer) {

    private var durationMs = 0L
    private var range = 0L..0L
    private var fadeEffect = FadeEffect.EMPTY
    private var volume = 1f
    private var positionListener: ((Long) -> Unit)? = null

    var isPlaying = false
        private set

    /** Loads the effect's sound (its equalized file, if any) over its trimmed part. */
    fun prepare(context: Context, effect: EditorMusicEffect) {
        durationMs = effect.sourceDurationMs
        range = effect.startOnSourceMs..(effect.startOnSourceMs + effect.normalSpeedEffectDurationMs)
        fadeEffect = effect.fadeEffect
        volume = effect.volume
        audioPlayer.prepareTrack(effect.playUri)
        audioPlayer.setPositionUpdateListener { positionMs ->
            applyVolume(positionMs)
            positionListener?.invoke(positionMs)
        }
    }

    fun start() {
        audioPlayer.playRangeInLoop(range.first, range.last)
        audioPlayer.play(true, range.first)
        isPlaying = true
    }

    fun pause() {
        audioPlayer.pause()
        isPlaying = false
    }

    /** Pauses and goes back to the start of the trimmed part. */
    fun stop() {
        pause()
        seek()
    }

    /** Goes to the start of the trimmed part. */
    fun seek() {
        audioPlayer.seekTo(range.first)
    }

    /** [percent] of the whole track. */
    fun seekTo(percent: Int) {
        audioPlayer.seekTo(durationMs * percent / 100)
    }

    /** The trimmed part as percent of the whole track. */
    fun setTrimRange(percentRange: Range<Float>) {
        setRange((durationMs * percentRange.lower / 100).toLong(), (durationMs * percentRange.upper / 100).toLong())
    }

    /** The trimmed part in milliseconds. */
    fun setPositionRange(msRange: Range<Float>) {
        setRange(msRange.lower.toLong(), msRange.upper.toLong())
    }

    fun setFadeEffect(effect: FadeEffect) {
        fadeEffect = effect
    }

    fun setVolume(value: Float) {
        volume = value
        audioPlayer.setVolume(value)
    }

    fun startPositionUpdates(listener: (Long) -> Unit) {
        positionListener = listener
    }

    fun stopPositionUpdates() {
        positionListener = null
    }

    fun release() {
        isPlaying = false
        audioPlayer.removePositionUpdateListener()
        audioPlayer.release()
    }

    private fun setRange(fromMs: Long, toMs: Long) {
        range = fromMs..toMs
        audioPlayer.playRangeInLoop(fromMs, toMs)
    }

    /** Volume at [positionMs]: rising over the fade-in, falling over the fade-out. */
    private fun applyVolume(positionMs: Long) {
        val fromStart = (positionMs - range.first).coerceAtLeast(0)
        val toEnd = (range.last - positionMs).coerceAtLeast(0)
        var factor = 1f
        if (fadeEffect.fadeInDurationMs > 0) factor = min(factor, fromStart.toFloat() / fadeEffect.fadeInDurationMs)
        if (fadeEffect.fadeOutDurationMs > 0) factor = min(factor, toEnd.toFloat() / fadeEffect.fadeOutDurationMs)
        audioPlayer.setVolume(volume * factor)
    }
}
