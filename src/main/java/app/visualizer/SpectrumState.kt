/*
 * Holds the buffers and FFT setup that AudioVisualizer reuses across onData calls, reset by
 * configure whenever the input format changes.
 */
package app.visualizer

import android.media.AudioFormat
import android.media.AudioTrack
import app.fft.FftConfig
import com.paramsen.noise.NoiseNativeBridge
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlin.math.max

class SpectrumState {
    lateinit var inputAudioFormat: PcmFormat
    var fft: FftConfig? = null

    lateinit var srcBuffer: ByteBuffer
    /**
     * Zero-capacity placeholder until the first onData allocates a real buffer.
     */
    var monoBuffer: ByteBuffer = EMPTY_BUFFER

    /**
     * Counts bytes waiting in srcBuffer, not samples.
     */
    var pendingSamples = 0
    val shortWindow = ShortArray(512)
    val floatWindow = FloatArray(512)

    var spectrum: FloatArray? = null

    fun configure(inputAudioFormat: PcmFormat) {
        this.inputAudioFormat = inputAudioFormat

        val src = 512
        val fft = NoiseNativeBridge.realConfig(src)
        this.fft = FftConfig(fft)

        val channels = inputAudioFormat.channelCount
        val bytesPerFrame = (2 * channels)

        val channelConfiguration =
            if (channels == 1) AudioFormat.CHANNEL_OUT_MONO else if (channels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_INVALID

        val minBufferSize = AudioTrack.getMinBufferSize(inputAudioFormat.sampleRate, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT
        )
        // More than two channels map to CHANNEL_INVALID, for which getMinBufferSize reports
        // ERROR_BAD_VALUE and this check throws.
        check(minBufferSize != AudioTrack.ERROR_BAD_VALUE)

        // Buffer between 30 ms and 500 ms of audio, preferably four times the minimum size
        val sampleRate = inputAudioFormat.sampleRate.toLong()
        // At 48000 Hz mono the bounds are 1440 frames × 2 = 2880 bytes and 24000 × 2 = 48000
        // bytes, the upper one raised to minBufferSize if that is larger.
        val minAppBufferSize = (30000L * sampleRate / TimeUnit.MICROSECONDS.convert(1L, TimeUnit.SECONDS)).toInt() * bytesPerFrame
        val maxAppBufferSize = max(minBufferSize.toLong(), 500000L * sampleRate / TimeUnit.MICROSECONDS.convert(1L, TimeUnit.SECONDS) * bytesPerFrame).toInt()
        val bufferSize = (minBufferSize * 4).coerceIn(minAppBufferSize, maxAppBufferSize)

        // Rounds down to whole frames and adds 4096 spare bytes.
        srcBuffer = ByteBuffer.allocate(bufferSize / bytesPerFrame * bytesPerFrame + 4096)
    }

    companion object {
        val EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder())
    }
}
