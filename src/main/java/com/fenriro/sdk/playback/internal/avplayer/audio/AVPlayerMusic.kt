/*
 * Plays music sources by linking a PlayerInternal to an AudioSink through a callback. The player
 * asks sync for the next timestamp and the sink for the last one played, then hands frames to the
 * sink and tells it to flush or release. The sink is built and started before the player, so its
 * flush lambda reads player only when it is called. Setting audios prepares the player only when
 * the list differs from the one it already holds.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.UUID
import java.util.concurrent.CountDownLatch

internal class AVPlayerMusic(
    context: Context,
    audioListener: PlayerAudioFrameListener?,
    sync: AVMusicPlayerSync,
    outputProvider: AVPlayerAudioOutputProvider
) {
    private val sink: AudioSink = AudioSink(sync, audioListener, { player.flush() }, outputProvider.provide()).apply { start() }
    /**
     * Routes the player's requests and frames: timestamps come from sync and the sink, and frames,
     * flushes and release go to the sink.
     */
    private val playerCallback = object : PlayerCallback {
        override fun provideLastPlayedTimestamp(): Rational? =
            sink.lastPlayedTimestamp

        override fun provideNextTimestamp(): Rational =
            sync.retrieveNextTimestamp()

        override fun cancelNextTimestampRetrieving() {
            sync.onRetrieveNextTimestampCanceled()
        }

        override fun onNewFrame(frame: AudioSamplesHolder) =
            sink.write(frame)

        override fun onPreviousFramesCleared(latch: CountDownLatch) =
            sink.flush(latch)

        override fun onReleased() =
            sink.release()
    }
    private val player: PlayerInternal = PlayerInternal(context, playerCallback).apply { start() }

    fun isPlaying(): Boolean = sink.isPlaying()

    fun release() = player.release()

    /**
     * Blocks the caller until the player counts down the latch it was given with the seek.
     */
    fun seekTo() {
        val latch = CountDownLatch(1)
        player.seekTo(latch)
        latch.await()
    }

    fun setPlaying(value: Boolean) = sink.setPlaying(value)

    fun setSpeedEffects(value: Iterable<SpeedTimedEffect>) =
        player.setSpeedEffects(value)

    var audios: List<AudioSource>? = null
        set(value) {
            // Data-class and list equality mean a new list with the same content does not prepare
            // the player again; null prepares it with an empty list.
            if (field == value) {
                return
            }

            field = value

            player.prepare(value ?: emptyList())
        }

    data class AudioSource(
        override val uuid: ParcelUuid,
        override val playUri: Uri,
        override val startOnSourceMs: Long,
        override val effectDurationMs: Long,
        override val startOnTimelineMs: Long,
        override val volume: Float,
        override val fadeEffect: FadeEffect,
        val isSpeedAffected: Boolean
    ) : MusicEffect {
        override val equalizerEffect: EqualizerEffect? = null

        override val sourceUri: Uri = playUri

        override val normalSpeedEffectDurationMs: Long = effectDurationMs

        companion object {
            /**
             * Source with an empty URI that starts at Int.MAX_VALUE ms on the timeline, about 24.8
             * days, and lasts 1 ms; its uuid is random and is picked once per process.
             */
            val END_SOURCE = AudioSource(
                ParcelUuid(UUID.randomUUID()),
                Uri.EMPTY,
                0L,
                1L,
                Int.MAX_VALUE.toLong(),
                1.0f,
                FadeEffect.EMPTY,
                false
            )

            /**
             * Takes the normal-speed duration as effectDurationMs and always sets isSpeedAffected
             * to false, and the equalizer of the copy stays null.
             */
            fun createFrom(source: MusicEffect): AudioSource = AudioSource(
                uuid = source.uuid,
                playUri = source.playUri,
                startOnSourceMs = source.startOnSourceMs,
                effectDurationMs = source.normalSpeedEffectDurationMs,
                startOnTimelineMs = source.startOnTimelineMs,
                volume = source.volume,
                fadeEffect = source.fadeEffect,
                isSpeedAffected = false
            )
        }
    }
}
