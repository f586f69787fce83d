package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegException
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

/**
 * Decodes the audio of [sourceUri] to 16-bit PCM with the ffmpeg tool, converted to [outFormat]
 * (a channel count or sample rate of -1 keeps the source's), up to the audio track's duration.
 * Samples come to [frameListener] in a ring of buffers; each must be handed back through
 * [releaseBuffer]. When all are out, [play] waits for one if [waitForNewBuffers], else returns
 * PAUSED and goes on at the next call.
 */
class FFmpegAudioDecoder(
    private val context: Context,
    private val sourceUri: Uri,
    private val formatListener: AudioDecoder.FormatListener?,
    private val frameListener: AudioDecoder.FrameListener,
    private val outFormat: AudioDecoder.Format,
    private val waitForNewBuffers: Boolean
) : AudioDecoder {

    private val freeBuffers = LinkedBlockingDeque<Int>((0 until BUFFERS_COUNT).toList())
    private val buffers = arrayOfNulls<ByteBuffer>(BUFFERS_COUNT)

    private var process: Process? = null
    private var input: DataInputStream? = null
    private var path: String? = null
    private var format: AudioDecoder.Format? = null
    private var startUs = 0L
    private var decodedFrames = 0L

    @Volatile
    private var isStopRequested = false

    override fun play(): MediaDecoder.PlayResult {
        isStopRequested = false
        val stream = input ?: try {
            start()
        } catch (e: IOException) {
            Log.w(TAG, "Cannot decode $sourceUri", e)
            clear()
            return MediaDecoder.PlayResult.FAILED
        } catch (e: FFmpegException) {
            Log.w(TAG, "Cannot decode $sourceUri", e)
            clear()
            return MediaDecoder.PlayResult.FAILED
        }
        val format = requireNotNull(format)
        val frameSize = format.channelCount * TimeUtils.getBytesPerSample(format.format)
        val chunk = ByteArray(FRAMES_PER_BUFFER * frameSize)
        while (!isStopRequested) {
            val index = if (waitForNewBuffers) freeBuffers.take() else freeBuffers.poll()
                ?: return MediaDecoder.PlayResult.PAUSED
            val read = stream.readChunk(chunk)
            if (read <= 0) {
                freeBuffers.addFirst(index)
                clear()
                return MediaDecoder.PlayResult.FINISHED
            }
            val buffer = (buffers[index] ?: ByteBuffer.allocateDirect(chunk.size).order(ByteOrder.nativeOrder())
                .also { buffers[index] = it })
            buffer.clear()
            buffer.put(chunk, 0, read)
            buffer.flip()
            val frames = read / frameSize
            val presentationTimeSec = Rational(startUs, 1_000_000L) + Rational(decodedFrames, format.sampleRate.toLong())
            decodedFrames += frames
            frameListener.onBufferQueueStatusUpdated(freeBuffers.size)
            frameListener.onAudioBufferDecoded(format, index, buffer, presentationTimeSec, frames)
        }
        return MediaDecoder.PlayResult.FINISHED
    }

    /**
     * Starts ffmpeg writing WAV to its output, and reads the WAV header for the format.
     */
    private fun start(): DataInputStream {
        val path = FFmpegHelper.getSafPathForRead(context, sourceUri)
            ?: throw IOException("Cannot read $sourceUri")
        this.path = path
        val cmd = mutableListOf("-v", "error", "-ss", "${startUs}us", "-i", path, "-vn", "-f", "wav", "-c:a", "pcm_s16le")
        if (outFormat.channelCount > 0) cmd += listOf("-ac", outFormat.channelCount.toString())
        if (outFormat.sampleRate > 0) cmd += listOf("-ar", outFormat.sampleRate.toString())
        // Decoded AAC runs past the track's duration (the encoder's padding), while buffers are
        // sized from the duration: the output ends there.
        val durationUs = runCatching { DurationExtractor(false).extractDurationMicroSec(context, sourceUri) }.getOrDefault(0L)
        if (durationUs > startUs) cmd += listOf("-t", "${durationUs - startUs}us")
        cmd += "-"
        val started = FFmpeg(context).execute(cmd.toTypedArray())
        process = started
        val stream = DataInputStream(started.inputStream.buffered())
        input = stream
        decodedFrames = 0L
        format = readWavFormat(stream).also { formatListener?.onAudioFormatLoaded(it) }
        return stream
    }

    /** Skips the RIFF chunks up to "data", keeping the channel count and rate of "fmt ". */
    private fun readWavFormat(stream: DataInputStream): AudioDecoder.Format {
        val header = ByteArray(12)
        try {
            stream.readFully(header)
            if (String(header, 0, 4) != "RIFF" || String(header, 8, 4) != "WAVE") {
                throw IOException("Not decodable: ${errorOutput()}")
            }
            var channels = 0
            var rate = 0
            while (true) {
                val id = ByteArray(4).also { stream.readFully(it) }.let { String(it) }
                val size = Integer.reverseBytes(stream.readInt())
                if (id == "data") break
                val body = ByteArray(size).also { stream.readFully(it) }
                if (id == "fmt ") {
                    val fmt = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN)
                    channels = fmt.getShort(2).toInt()
                    rate = fmt.getInt(4)
                }
            }
            return AudioDecoder.Format(outFormat.format, channels, rate)
        } catch (e: EOFException) {
            throw IOException("Not decodable: ${errorOutput()}", e)
        }
    }

    private fun errorOutput(): String =
        process?.errorStream?.bufferedReader()?.readText()?.trim().orEmpty()

    private fun DataInputStream.readChunk(chunk: ByteArray): Int {
        var total = 0
        while (total < chunk.size) {
            val read = read(chunk, total, chunk.size - total)
            if (read < 0) break
            total += read
        }
        return total
    }

    override fun seekTo(timeUs: Long) {
        clear()
        startUs = timeUs.coerceAtLeast(0L)
    }

    override fun releaseBuffer(index: Int) {
        if (index in buffers.indices && !freeBuffers.contains(index)) {
            freeBuffers.put(index)
            frameListener.onBufferQueueStatusUpdated(freeBuffers.size)
        }
    }

    override fun requestStop() {
        isStopRequested = true
    }

    override fun clear() {
        process?.destroy()
        process?.waitFor(1, TimeUnit.SECONDS)
        process = null
        input = null
        path?.let(FFmpegHelper::closeSafPath)
        path = null
    }

    private companion object {
        const val TAG = "FFmpegAudioDecoder"
        const val BUFFERS_COUNT = 8
        const val FRAMES_PER_BUFFER = 1024

        /**
         * The SDK's native media library, as for the other ffmpeg decoders here: the AudioData that
         * carries the decoded samples copies them out through it.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
