/*
 * Messages posted to the AV player's audio thread; Flush and Release carry no data, so they are
 * singletons.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.util.concurrent.CountDownLatch

/** What the AV player's audio thread is asked to do, in order. */
internal sealed class PlayerEvent {
    data class OnFrameReceived(val frame: AudioFrameParams) : PlayerEvent()
    data class Prepare(val audios: List<AVPlayerMusic.AudioSource>) : PlayerEvent()
    /**
     * The sender can wait on this latch until the audio thread has handled the seek.
     */
    data class SeekTo(val latch: CountDownLatch) : PlayerEvent()
    data class SetSpeedEffects(val effects: Iterable<SpeedTimedEffect>) : PlayerEvent()
    object Flush : PlayerEvent()
    object Release : PlayerEvent()
}
