/*
 * Supplies an AudioEncoderThread by starting EncoderHandlerThreadAudio with the given encoder and
 * listener and the source list fixed at construction.
 */
package com.fenriro.sdk.core.encoding

class EncoderAudioSenderThreadFactory(
    private val sourceParams: List<AudioEncodeSourceParams>,
) : AudioEncoderThreadFactory {

    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread {
        return EncoderHandlerThreadAudio.startThread(encoder, listener, sourceParams)
    }
}
