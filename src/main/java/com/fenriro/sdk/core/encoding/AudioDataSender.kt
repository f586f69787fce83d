package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid
import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Takes PCM samples of one audio source (by the source's id) into the audio being encoded.
 */
fun interface AudioDataSender {
    fun sendAudioData(sourceId: ParcelUuid, samples: AudioSamplesHolder)
}

/**
 * Starts the thread that feeds audio to an encoder.
 */
fun interface AudioEncoderThreadFactory {
    fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread
}
