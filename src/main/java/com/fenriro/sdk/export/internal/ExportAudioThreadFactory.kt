/*
 * Builds and starts the export audio thread from music effects and video soundtracks.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.media.getFormatters

class ExportAudioThreadFactory(
    private val context: Context,
    private val audioEffects: List<MusicEffect>,
    private val videoAudios: List<ExportAudioSource>,
    private val speedEffects: Iterable<SpeedTimedEffect>,
) : AudioEncoderThreadFactory {

    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread {
        // The thread decodes every source at its original timeline position.
        val audios = audioEffects + videoAudios
        // Video soundtracks are copied with their timeline start mapped through the speed effects;
        // the copies keep their uuid, so their formatters still match the originals.
        val normalAudios = videoAudios.map { audio ->
            audio.copy(
                startOnTimelineMs = speedEffects.getNormalPosition(audio.startOnTimelineMs)
            )
        }
        // On a uuid present in both maps, the music effect formatter wins, since the right side of
        // a Map plus overwrites the left.
        val formatters = normalAudios.getFormatters(speedEffects) + audioEffects.getFormatters()
        return ExportAudioThread(
            context = context,
            audios = audios,
            encoder = encoder,
            listener = listener,
            audioFormatters = formatters
        ).also { thread ->
            thread.start()
        }
    }

}
