/*
 * start picks either a read loop on a worker thread or the platform recorder, and sets the
 * volatile recording flag that the loop polls. pause and resume flip paused. stop and cancel both
 * end through release, which clears the flags and joins the thread. The worker writes the
 * amplitude fields, which amplitudes() reads. Streamed chunks go to the main looper by post, and
 * stop rewrites the WAV header only after the thread has closed the file.
 */
package recorder

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import config.EncoderType
import config.RecordConfig
import io.flutter.plugin.common.EventChannel
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import kotlin.math.abs
import kotlin.math.log10

/**
 * Records the microphone: WAV and 16-bit PCM (and every stream) through AudioRecord on its own
 * thread, the compressed encoders and the legacy recorder through the platform MediaRecorder.
 * Amplitudes are in dBFS, -160 for silence.
 */
class AudioRecorder(
    private val context: Context,
    private val streamSink: () -> EventChannel.EventSink?,
    private val stateSink: () -> EventChannel.EventSink?,
) {
    private val main = Handler(Looper.getMainLooper())
    private var config: RecordConfig? = null
    private var audioRecord: AudioRecord? = null
    private var mediaRecorder: MediaRecorder? = null
    private var thread: Thread? = null
    @Volatile private var recording = false
    @Volatile private var paused = false
    @Volatile private var amplitude = -160.0
    @Volatile private var maxAmplitude = -160.0

    fun start(config: RecordConfig) {
        this.config = config
        amplitude = -160.0
        maxAmplitude = -160.0
        // A null path means streaming, which needs raw PCM; e.g. AacLc written to a file takes the
        // MediaRecorder path.
        val pcm = config.path == null || config.encoder == EncoderType.Wav || config.encoder == EncoderType.Pcm16bits
        // Set before starting, so the worker loop's condition already holds when the thread runs.
        recording = true
        paused = false
        try {
            if (pcm && !config.legacyRecorder) startPcm(config) else startMediaRecorder(config)
        } catch (e: Exception) {
            // A start that throws leaves no recording flagged and sends no state event.
            recording = false
            throw e
        }
        stateSink()?.success(1)
    }

    private fun startPcm(config: RecordConfig) {
        val channelMask = if (config.numChannels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        // getMinBufferSize returns a negative code for parameters it can't use; coerceAtLeast then
        // gives 2048 bytes, as it does for any smaller minimum.
        val bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(2048)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        val out: OutputStream? = try {
            // If the init check or the file open fails, the AudioRecord is released before the
            // exception leaves.
            check(record.state == AudioRecord.STATE_INITIALIZED) { "Cannot open the microphone" }
            config.path?.let { FileOutputStream(it) }
        } catch (e: Exception) {
            record.release()
            throw e
        }
        // 44 zero bytes reserve the WAV header's space, and writeWavHeader fills it in after stop.
        if (config.encoder == EncoderType.Wav && out != null) out.write(ByteArray(44)) // header, written at stop
        audioRecord = record
        record.startRecording()
        thread = Thread({
            val buffer = ByteArray(bufferSize)
            while (recording) {
                // While paused nothing is read or written; the loop checks again every 10 ms.
                if (paused) { Thread.sleep(10); continue }
                val read = record.read(buffer, 0, buffer.size)
                if (read <= 0) continue
                var peak = 0
                // Stopping at read - 1 keeps i + 1 inside the bytes read, so an odd last byte is
                // skipped.
                for (i in 0 until read - 1 step 2) {
                    // Each sample is little-endian 16-bit, with the low byte unsigned and the high
                    // byte signed; e.g. 0x00 then 0x80 is -32768, a peak of 32768, or 0 dBFS.
                    peak = maxOf(peak, abs((buffer[i].toInt() and 0xff) or (buffer[i + 1].toInt() shl 8)))
                }
                updateAmplitude(peak)
                if (out != null) {
                    out.write(buffer, 0, read)
                } else {
                    // The next read refills the buffer, so a copy is posted, and the sink is
                    // called on the main thread.
                    val chunk = buffer.copyOf(read)
                    main.post { streamSink()?.success(chunk) }
                }
            }
            // The file closes on this thread as the loop ends; release joins the thread before the
            // header is written.
            out?.close()
        }, "Recorder")
        thread!!.start()
    }

    private fun startMediaRecorder(config: RecordConfig) {
        val (format, encoder) = when (config.encoder) {
            EncoderType.AacLc -> MediaRecorder.OutputFormat.MPEG_4 to MediaRecorder.AudioEncoder.AAC
            EncoderType.AacEld -> MediaRecorder.OutputFormat.MPEG_4 to MediaRecorder.AudioEncoder.AAC_ELD
            EncoderType.AacHe -> MediaRecorder.OutputFormat.MPEG_4 to MediaRecorder.AudioEncoder.HE_AAC
            EncoderType.AmrNb -> MediaRecorder.OutputFormat.THREE_GPP to MediaRecorder.AudioEncoder.AMR_NB
            EncoderType.AmrWb -> MediaRecorder.OutputFormat.AMR_WB to MediaRecorder.AudioEncoder.AMR_WB
            EncoderType.Opus -> MediaRecorder.OutputFormat.OGG to MediaRecorder.AudioEncoder.OPUS
            else -> throw IllegalArgumentException("${config.encoder.desc} can't be recorded to a file here")
        }
        @Suppress("DEPRECATION")
        val recorder = MediaRecorder()
        // The platform recorder needs the source, then the format, then the encoder, set before
        // the output file, prepare and start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(format)
            recorder.setAudioEncoder(encoder)
            recorder.setAudioEncodingBitRate(config.bitRate)
            recorder.setAudioSamplingRate(config.sampleRate)
            recorder.setAudioChannels(config.numChannels)
            recorder.setOutputFile(config.path)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            recorder.release()
            throw e
        }
        // Stored only after start has succeeded, so release never stops a recorder that failed to
        // start.
        mediaRecorder = recorder
    }

    private fun updateAmplitude(peak: Int) {
        // log10(0) would be minus infinity, so silence is -160; e.g. a peak of 16384 gives 20 *
        // log10(0.5), about -6.02.
        amplitude = if (peak == 0) -160.0 else 20 * log10(peak / 32768.0)
        maxAmplitude = maxOf(maxAmplitude, amplitude)
    }

    fun isRecording() = recording

    fun isPaused() = paused

    fun pause() {
        if (!recording) return
        mediaRecorder?.pause()
        paused = true
        stateSink()?.success(0)
    }

    fun resume() {
        if (!recording) return
        mediaRecorder?.resume()
        paused = false
        stateSink()?.success(1)
    }

    /** [current, max] in dBFS. */
    fun amplitudes(): List<Double> {
        // MediaRecorder's maxAmplitude is the peak since its last read, so each call reports the
        // peak since the previous call.
        mediaRecorder?.let { updateAmplitude(it.maxAmplitude) }
        return listOf(amplitude, maxAmplitude)
    }

    /** Ends the recording and hands [onStopped] the file's path (null for a stream). */
    fun stop(onStopped: (String?) -> Any?) {
        val config = this.config
        release()
        // release leaves mediaRecorder set, so a null here means the read-loop path wrote this
        // file.
        if (config?.encoder == EncoderType.Wav && config.path != null && mediaRecorder == null) {
            writeWavHeader(File(config.path), config)
        }
        mediaRecorder = null
        onStopped(config?.path)
    }

    /** Ends the recording and deletes its file. */
    fun cancel() {
        val path = config?.path
        release()
        mediaRecorder = null
        path?.let { File(it).delete() }
    }

    fun dispose() = cancel()

    private fun release() {
        // The flags clear first so that the loop exits; the join waits for its last read before
        // the AudioRecord is stopped.
        recording = false
        paused = false
        thread?.join()
        thread = null
        audioRecord?.let { it.stop(); it.release() }
        audioRecord = null
        mediaRecorder?.let { it.stop(); it.release() }
    }

    private fun writeWavHeader(file: File, config: RecordConfig) {
        RandomAccessFile(file, "rw").use { wav ->
            val dataSize = (wav.length() - 44).toInt()
            val byteRate = config.sampleRate * config.numChannels * 2
            val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            header.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(config.numChannels.toShort())
            // e.g. 16000 Hz mono gives a byte rate of 32000 and a block align of 2; one second of
            // data makes the RIFF size 36 + 32000 = 32036.
            header.putInt(config.sampleRate).putInt(byteRate).putShort((config.numChannels * 2).toShort()).putShort(16)
            header.put("data".toByteArray()).putInt(dataSize)
            wav.seek(0)
            wav.write(header.array())
        }
    }
}
