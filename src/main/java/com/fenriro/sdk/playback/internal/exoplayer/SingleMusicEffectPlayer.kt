/*
 * Plays the audio of one music effect on its own ExoPlayer and keeps it aligned with the video
 * timeline. A timeline position maps to a source position by scaling its offset into the effect by
 * normalSpeedEffectDurationMs / effectDurationMs, then adding startOnSourceMs. Video events turn
 * play-when-ready on and off. isVideoPlaying records whether the video is running, and
 * isEffectPlayed records whether the effect's window has already been passed.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import android.os.ParcelUuid
import android.util.Log
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.music.asTimelineRange
import com.fenriro.sdk.ve.effects.music.obtainVolume
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

internal class SingleMusicEffectPlayer(
    context: Context,
    musicEffect: MusicEffect
) : MusicEffectPlayer {

    private val player = ExoPlayer.Builder(context).build()

    private val extractorFactory: ProgressiveMediaSource.Factory by lazy(mode = LazyThreadSafetyMode.NONE) {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val extractorsFactory = DefaultExtractorsFactory().apply {
            // Constant-bitrate seeking lets formats that have no seek table still seek to an
            // estimated position.
            setConstantBitrateSeekingEnabled(true)
        }
        ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
    }

    private var isVideoPlaying = false

    /**
     * Once this is true, updatePlayerPosition no longer starts the audio. restart, putMusicEffect,
     * or a videoHasStarted at or before the window clears it.
     */
    private var isEffectPlayed = false
    private var musicEffect: MusicEffect = musicEffect
    /**
     * The track id is fixed from the constructor's effect, so putMusicEffect does not change it.
     */
    override val trackId: ParcelUuid = musicEffect.uuid

    init {
        initWithEffect(musicEffect)
    }

    override fun seekTo(position: Long) {
        Log.d(LOG_TAG, "seekTo $position")
        val range = musicEffect.asTimelineRange
        val seekRange = range.first..range.last

        if (position in seekRange) {
            // Example: start on timeline 2000, effect duration 4000, normal-speed duration 8000,
            // start on source 1000. Position 3000 gives 1000/4000*8000 = 2000, so the player seeks
            // to 3000.
            val additionalSourceStartFromMs =
                (position - musicEffect.startOnTimelineMs).toDouble() /
                        musicEffect.effectDurationMs * musicEffect.normalSpeedEffectDurationMs
            player.seekTo(musicEffect.startOnSourceMs + additionalSourceStartFromMs.toLong())
            player.setVolume(musicEffect.obtainVolume(position.toInt()))
        }
        // A seek always leaves the audio paused, and positions outside the window do not move the
        // player; playback resumes only through videoHasStarted.
        player.setPlayWhenReady(false)
    }

    override fun videoHasStarted(position: Long) {
        Log.d(LOG_TAG, "videoHasStarted at $position")

        isVideoPlaying = true

        val musicEffectRange = musicEffect.asTimelineRange
        // Before the window, the player is set to the source start, and updatePlayerPosition
        // starts it once the timeline reaches startOnTimelineMs.
        if (position < musicEffectRange.first) {
            isEffectPlayed = false
            player.seekTo(musicEffect.startOnSourceMs)
        } else if (position in musicEffectRange.first..musicEffectRange.last) {
            isEffectPlayed = false

            val audioStartedFromMs =
                (position - musicEffect.startOnTimelineMs).toDouble() /
                        musicEffect.effectDurationMs * musicEffect.normalSpeedEffectDurationMs
            player.seekTo(musicEffect.startOnSourceMs + audioStartedFromMs.toLong())
            player.setVolume(musicEffect.obtainVolume(position.toInt()))
            player.setPlayWhenReady(true)
        } else if (position > musicEffectRange.last) {
            // Past the window, the effect is marked as played so that ticks do not start it again.
            isEffectPlayed = true
        }
    }

    override fun videoHasStopped() {
        Log.d(LOG_TAG, "stop")
        isVideoPlaying = false
        player.setPlayWhenReady(false)
    }

    override fun updatePlayerPosition(position: Int) {
        if (isVideoPlaying && !isEffectPlayed) {
            // Playback starts on the first tick at or after the effect's timeline start while the
            // audio is not already playing.
            if (!player.isPlaying() && position >= musicEffect.startOnTimelineMs) {
                player.setPlayWhenReady(true)
            }
            // At startOnTimelineMs + effectDurationMs the audio pauses and stays paused until
            // isEffectPlayed is reset.
            if (player.isPlaying() && position >= (musicEffect.startOnTimelineMs + musicEffect.effectDurationMs)) {
                player.setPlayWhenReady(false)
                isEffectPlayed = true
            }
            // Volume is refreshed on every tick, so volume changes over the effect follow the
            // timeline position.
            player.setVolume(musicEffect.obtainVolume(position))
        }
    }

    override fun restart() {
        Log.d(LOG_TAG, "restart")
        player.setPlayWhenReady(false)

        isEffectPlayed = false
        player.seekTo(musicEffect.startOnSourceMs)
    }

    private fun initWithEffect(effect: MusicEffect) {
        val audioSource = extractorFactory.createMediaSource(MediaItem.fromUri(effect.playUri))
        // Stopping first lets putMusicEffect swap sources on the same player.
        player.stop()
        player.setMediaSource(audioSource)
        player.prepare()
        // Looping covers sources shorter than the effect; the end of the effect is enforced by
        // updatePlayerPosition instead.
        player.setRepeatMode(Player.REPEAT_MODE_ALL)
        // Exact seeking lands on the computed millisecond rather than the nearest sync point.
        player.setSeekParameters(SeekParameters.EXACT)
        player.setVolume(effect.obtainVolume(0))
        player.seekTo(effect.startOnSourceMs)
        isEffectPlayed = false
        player.setPlayWhenReady(false)
    }

    override fun release() {
        Log.d(LOG_TAG, "release()")
        player.release()
    }

    override fun putMusicEffect(effect: MusicEffect) {
        musicEffect = effect
        initWithEffect(effect)
    }

    override fun setSpeed(speed: Float) {
        player.setPlaybackParameters(PlaybackParameters(speed))
    }

    companion object {
        private const val LOG_TAG = "SingleMusicEffectPlayer"
    }
}
