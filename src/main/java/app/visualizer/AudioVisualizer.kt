/*
 * Turns PCM audio from a WebRTC track sink into bar heights streamed to Flutter over an
 * EventChannel. onData keeps one 16-bit sample per frame, buffers those bytes in SpectrumState and
 * runs a 512-point real FFT per 1024-byte window. The first 40 complex bins are averaged into
 * barCount bands, normalized to 0..1, optionally mirrored around the centre and eased toward
 * earlier values. Results are sent only while onListen has attached a sink.
 */
package app.visualizer

import android.os.Handler
import android.os.Looper
import com.paramsen.noise.NoiseNativeBridge
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sqrt
import org.webrtc.AudioTrackSink

class AudioVisualizer(
    private val barCount: Int,
    private val mirrored: Boolean,
    private val smoothed: Boolean,
    private val registry: AudioTrackRegistry,
    binaryMessenger: BinaryMessenger,
    suffix: String
) : EventChannel.StreamHandler, AudioTrackSink {

    private var eventSink: EventChannel.EventSink? = null

    private val state: SpectrumState = SpectrumState()

    private var bars: FloatArray = floatArrayOf()
    /**
     * Count of spectrum floats read per update, the real and imaginary parts of the first 40 bins.
     */
    private val sampleCount = 80

    var format = PcmFormat(16, 48000, 1)

    private val mainHandler = lazy { Handler(Looper.getMainLooper()) }

    /**
     * The name joins a fixed prefix, the registry id and suffix, so two visualizers on one
     * registry differ only by suffix.
     */
    private val channel = EventChannel(binaryMessenger, "${"io.livekit.audio.visualizer/eventChannel"}-${registry.id()}-${suffix}")
    private var smoothedBars: FloatArray = FloatArray(barCount)

    init {
        channel.setStreamHandler(this)
        state.configure(format)
        registry.addSink(this)
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onData(
        audioData: ByteBuffer,
        bitsPerSample: Int,
        sampleRate: Int,
        numberOfChannels: Int,
        numberOfFrames: Int,
        captureTimeNs: Long
    ) {
        if ((sampleRate != format.sampleRate || bitsPerSample != format.bitDepth || numberOfChannels != format.channelCount)) {
            format = PcmFormat(bitsPerSample, sampleRate, numberOfChannels)
            state.configure(format)
        }

        if (state.fft != null) {
            var i = audioData.position()
            val limit = audioData.limit()
            // Frame size is taken as 2 bytes per channel, so 1920 bytes of stereo give 480 frames
            // and a 960-byte mono buffer.
            val frameCount = (limit - i) / (state.inputAudioFormat.channelCount * 2 /* 16bit */)

            val monoBufferSize = (frameCount * 2 /* 16bit */)

            // Create buffer to hold mono samples
            if (state.monoBuffer.capacity() < monoBufferSize) {
                state.monoBuffer = ByteBuffer.allocate(monoBufferSize).order(ByteOrder.nativeOrder())
            } else {
                state.monoBuffer.clear()
            }

            // Loop through interleaved samples and reduce them to a single channel

            while (i < limit) {
                var sum: Short = 0

                for (channel in 0 until state.inputAudioFormat.channelCount) {
                    if (channel == 0) {
                        val sample: Short = audioData.getShort(i + (channel * 2 /* 16bit */))
                        // ignore all channels except first
                        // todo mix together
                        sum = (sum + sample).toShort()
                    }
                }
                state.monoBuffer.putShort(sum)

                // Move to the next frame
                i += state.inputAudioFormat.channelCount * 2 /* 16bit */
            }
            audioData.position(i)

            val mono = state.monoBuffer

            //////////////////////////////////////////// Spectrum

            if (state.fft != null) {
                // Appends the mono bytes after leftovers from earlier calls; pendingSamples counts
                // bytes, not samples.
                state.srcBuffer.put(mono.array(), 0, mono.position())

                state.pendingSamples += mono.position()
                // Strictly greater than 1024 bytes, so exactly one window's worth (512 samples)
                // waits for the next call; windows never overlap.
                while (state.pendingSamples > 1024 /* advance */) {
                    state.srcBuffer.position(0)

                    val shortBuffer = state.srcBuffer.asShortBuffer()

                    shortBuffer.get(state.shortWindow, 0, 512 /* src */)

                    var j = 0

                    for (shortValue in state.shortWindow) {
                        state.floatWindow[j] = shortValue.toFloat() / Short.MAX_VALUE.toFloat()
                        j += 1
                    }

                    // Drops the 1024 bytes just read by compacting the rest to the front, then
                    // puts the write position after the bytes still pending.
                    state.srcBuffer.position(1024 /* advance */ )
                    state.srcBuffer.compact()
                    state.pendingSamples = (state.pendingSamples - 1024)
                    state.srcBuffer.position(state.pendingSamples)

                    //////////////////////////////////////////// FFT

                    val sized = 512

                    // Interleaved real and imaginary parts of the sized / 2 + 1 bins
                    val dst: Int = ((sized shr 1) + 1) * 2

                    val src = state.floatWindow

                    val data = FloatArray(dst)

                    val result = state.fft?.let {
                        // dst is 514 floats, the 257 real and imaginary pairs of a 512-point real
                        // FFT, hence src.size + 2.
                        require((dst == src.size + 2)) { "Cannot compute FFT, dst length must equal src length + 2" }

                        NoiseNativeBridge.real(src, data, it.nativeConfig)

                        data
                    }

                    // Each window overwrites spectrum, so when one call completes several windows
                    // only the last feeds the bars.
                    state.spectrum = result!!
                }
            }
        }

        val frequencyData = state.spectrum ?: return

        val bars = FloatArray(barCount)

        val maxIndex = sampleCount

        // FFT data for only the frequencies we need
        val magnitudes: List<Float> = if ((0 until maxIndex).isEmpty()) {
            emptyList()
        } else {
            val dctData = frequencyData.copyOfRange(0,
                maxIndex)

            dctData.asList()
        }

        // Remap values to bars
        val nextBars = FloatArray(bars.size)

        if (magnitudes.isNotEmpty()) {
            for (bandIndex in bars.indices) {

                val barCount = bars.size

                // Ensure indices are integers
                val indexFloat0 = (magnitudes.size / 2f * bandIndex / barCount)
                // Each band takes an equal share of the 40 bins; rounding then doubling lands on a
                // real-part index. With 10 bars, band 3 spans indices 24 to 32, bins 12 to 15.
                val indexFloat1 = (magnitudes.size / 2f * (bandIndex + 1) / barCount)
                // Ensure there's no overshooting
                val index0 = (round(indexFloat0).toInt() * 2)
                    .coerceIn(0, magnitudes.size - 1)
                val index1 = (round(indexFloat1).toInt() * 2)
                    .coerceIn(0, magnitudes.size - 1)

                val start = index0
                val end = index1
                val step = 2

                val rangeLhs = start until end
                val shortRange = rangeLhs step step

                // Sums sqrt(re² + im²) for each bin in the band; clamping end to 79 keeps idx + 1
                // in range.
                val sum = shortRange.fold(0f) { acc, idx -> acc + sqrt(magnitudes[idx].toDouble().pow(2) +
                        magnitudes[idx + 1].toDouble().pow(2)).toFloat() }

                // Divides by the index span, which is twice the bin count (8 for four bins); an
                // empty band gives 0.
                val magnitude = if (end - start != 0) sum / (end - start) else 0f

                // bars is freshly zeroed here, so this stores magnitude unchanged.
                bars[bandIndex] = magnitude - bars[bandIndex] / 1.0f + bars[bandIndex]

                // Normalize magnitude to 0.0-1.0

                val lowerRangeValue = 0.1f
                val higherRangeValue = 8.0f

                // Clamps to 0.1..8 and maps linearly onto 0..1, e.g. 4.05 becomes (4.05 - 0.1) /
                // 7.9 = 0.5.
                nextBars[bandIndex] = (bars[bandIndex].coerceIn(lowerRangeValue, higherRangeValue) - lowerRangeValue) / 7.9f
            }
        }

        this.bars = nextBars

        if (smoothedBars.size != bars.size) {
            smoothedBars = nextBars
        }

        if (mirrored) {
            val mirroredBars = FloatArray(bars.size)
            // Even-indexed bars fill rightward from the centre and odd ones leftward; with 6 bars,
            // inputs 0..5 land at 3, 2, 4, 1, 5, 0.
            var outIndex1 = bars.size / 2
            var outIndex2 = bars.size / 2

            for (i in bars.indices) {
                if (i % 2 == 0) {
                    mirroredBars[outIndex1] = nextBars[i]
                    outIndex1 += 1
                } else {
                    outIndex2 -= 1
                    mirroredBars[outIndex2] = nextBars[i]
                }
            }

            this.bars = mirroredBars
        }

        val nextSmoothedBars = if (!smoothed) {
            this.bars
        } else {
            // Alpha 0.3 takes the first branch, 4 × 0.027 = 0.108, so a bar going from 0 toward 1
            // becomes 0.108.
            val alpha = 0.3f

            smoothedBars.mapIndexed { index, currentValue ->
                val targetValue = this.bars[index]

                val valueDifference = targetValue - currentValue

                // Adjust ease calculation
                val ease = when {
                    alpha < 0.5 -> (4 * alpha * alpha * alpha)
                    else -> 1 - (alpha * 2 - 2).pow(3) / 2
                }

                currentValue + valueDifference * ease
            }.toFloatArray()
        }

        smoothedBars = nextSmoothedBars

        // Flutter event sinks are used on the main thread; eventSink is read when the runnable
        // runs, so a cancel in between drops the update.
        mainHandler.value.post(Runnable {
            eventSink?.success(smoothedBars.toList())
        })
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }
}
