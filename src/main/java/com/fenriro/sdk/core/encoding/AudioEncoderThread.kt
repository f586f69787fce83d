package com.fenriro.sdk.core.encoding

import java.nio.ByteBuffer

/**
 * requestStop() asks the thread to stop; join() waits for it to finish.
 */
interface AudioEncoderThread {

    fun requestStop()

    fun join()

    /**
     * Intercept external audio data; null when the thread takes none.
     */
    fun getSender(): AudioDataSender?

    interface EncoderListener {
        fun onAudioEncodingFinished()
    }

    /**
     * stopEncoding has an empty default body, so implementers may leave it out.
     */
    interface Encoder {
        /**
         * The method is invoked each time an audio buffer is received from the AudioEncoderThread
         *
         * [buffer] contains one audio buffer that can be encoded using encoder
         *
         * [timestampNs] is presentation time of [buffer]
         */
        fun processBuffer(buffer: ByteBuffer, timestampNs: Long)

        /**
         * The method is invoked when AudioEncoderThread receives a command to stop
         */
        fun stopEncoding() {}
    }
}
