/*
 * Spans three threads. The muxer thread calls start, which builds the encoders, posts the recorder
 * to the render thread with sendStartRecordingSession and then loops in drain. The render thread
 * calls prepareFrame, submitFrame and checkState for each frame, and any thread may call stop,
 * which only raises a flag that drain turns into end of stream. inputSurface, error and
 * stopRequested are volatile because one thread writes them and another reads them. Whether the
 * recording finishes or fails, the finally block in start releases the encoders and sends
 * sendStopEncoder.
 */
package com.fenriro.android.sdk.camera

import android.annotation.SuppressLint
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.media.RecordingParams

/**
 * Records one video file. [start] runs on the muxer thread: it makes the encoders, hands itself to
 * the render thread, then writes encoded samples until [stop]. The render thread draws each frame
 * into the encoder's surface between [prepareFrame] and [submitFrame]. Frame times are stretched by
 * the speed: at 2x a frame 2 s after the first is stamped 1 s.
 */
class VideoRecorder(
    private val filename: String,
    private val timeFactor: Float,
    private val renderHandler: RenderHandler,
    private val frameOutput: FrameOutput,
    private val videoSize: Size,
    private val pipEncodeData: AudioEncodeData,
    audioSources: List<AudioEncodeSourceParams>,
    private val useHevcIfPossible: Boolean
) {
    /**
     * Takes the first source whose isMicUsed is true and keeps it only if it is a Mic; otherwise
     * no audio encoder or AudioRecord is created.
     */
    private val mic = audioSources.firstOrNull { it.isMicUsed() } as? AudioEncodeSourceParams.Mic

    /**
     * Written on the muxer thread in prepareEncoders; while it is still null, prepareFrame returns
     * false and the render thread skips recording that frame.
     */
    @Volatile private var inputSurface: Surface? = null
    @Volatile private var error: Exception? = null
    @Volatile private var stopRequested = false
    private var windowSurface: WindowSurface? = null
    /**
     * -1 means no frame has been prepared yet; the first prepared frame becomes time zero of the
     * file.
     */
    private var firstTimestampNs = -1L

    private lateinit var muxer: MediaMuxer
    private lateinit var videoEncoder: MediaCodec
    private var audioEncoder: MediaCodec? = null
    private var audioRecord: AudioRecord? = null
    /**
     * Both track indexes stay -1 until their encoder reports its output format.
     */
    private var videoTrack = -1
    private var audioTrack = -1
    private var muxerStarted = false

    /** The sound of the picture-in-picture video goes into the file only through its own source. */
    fun getPlaybackTarget(): AudioDataSender? = null

    /** Throws once an encoder has failed, so the render thread stops the recording. */
    fun checkState() {
        // error is set only in the catch block of start.
        error?.let { throw IllegalStateException("Recording failed: $filename", it) }
    }

    fun prepareFrame(eglCore: EglCore, timestampNs: Long): Boolean {
        val surface = inputSurface ?: return false
        if (stopRequested) return false
        // Created on the first prepared frame with the caller's EglCore, then reused for every
        // later frame until release.
        val target = windowSurface ?: WindowSurface(eglCore, surface, true).also { windowSurface = it }
        target.makeCurrent()
        if (firstTimestampNs < 0) firstTimestampNs = timestampNs
        return true
    }

    /** Returns the frame's time in the file, in nanoseconds. */
    fun submitFrame(timestampNs: Long): Long {
        // Example: with timeFactor 2, a first frame at 1_000_000_000 ns and this frame at
        // 3_000_000_000 ns give 1_000_000_000 ns; a timeFactor of 0.5 doubles the gap instead, and
        // the first frame always gets 0.
        val presentationNs = ((timestampNs - firstTimestampNs) / timeFactor).toLong()
        windowSurface?.apply {
            setPresentationTime(presentationNs)
            swapBuffers()
        }
        return presentationNs
    }

    fun stop() {
        // drain sees the flag on its next pass and signals end of input; samples already in the
        // encoder are still written until its end of stream.
        stopRequested = true
    }

    fun release() {
        // Frees only the window surface made in prepareFrame; the encoder's own input surface is
        // released in releaseEncoders.
        windowSurface?.release()
        windowSurface = null
    }

    fun start() {
        try {
            prepareEncoders()
            // The render thread learns of the recorder only after the encoders and input surface
            // exist.
            renderHandler.sendStartRecordingSession(this)
            drain()
            // The file counts as having sound exactly when an audio encoder was created.
            frameOutput.onRecordingFinished(RecordedVideoInfo(filename, audioEncoder != null))
        } catch (e: Exception) {
            // Kept so the render thread's next checkState throws.
            error = e
            frameOutput.onRecordingCancelled()
        } finally {
            releaseEncoders()
            renderHandler.sendStopEncoder()
        }
    }

    @SuppressLint("MissingPermission")
    private fun prepareEncoders() {
        // HEVC is used only when it is requested and some listed encoder supports it; otherwise
        // the format is built with hevc false.
        val hevc = useHevcIfPossible && hasEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC)
        val format = RecordingParams.prepareVideoFormatForRecording(hevc, videoSize, RecordingParams.videoFrameRate.toFloat())
        videoEncoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!).apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }
        if (mic != null) {
            val audioFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, RecordingParams.audioSampleRate, RecordingParams.channelCount
            ).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE)
            }
            audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
                configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            }
            // enableEchoCanceler picks the VOICE_COMMUNICATION source instead of the plain
            // microphone.
            val source = if (mic.enableEchoCanceler) MediaRecorder.AudioSource.VOICE_COMMUNICATION else MediaRecorder.AudioSource.MIC
            audioRecord = AudioRecord(
                source, RecordingParams.audioSampleRate, RecordingParams.channelConfig, RecordingParams.audioFormatEncoding,
                AudioRecord.getMinBufferSize(RecordingParams.audioSampleRate, RecordingParams.channelConfig, RecordingParams.audioFormatEncoding) * 2
            ).also { it.startRecording() }
        }
        // MediaCodec requires createInputSurface after configure and before start, which is why
        // the video encoder starts only here.
        inputSurface = videoEncoder.createInputSurface()
        videoEncoder.start()
        // Created last; if an earlier step throws, the isInitialized check in releaseEncoders
        // skips it.
        muxer = MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }

    /** Writes samples until the video encoder has passed the end of stream. */
    private fun drain() {
        val info = MediaCodec.BufferInfo()
        var videoDone = false
        // Makes sure signalEndOfInputStream is called only once.
        var endSignalled = false
        // Bytes of audio read so far; each audio buffer's timestamp is derived from it.
        var audioPositionBytes = 0
        while (!videoDone) {
            if (stopRequested && !endSignalled) {
                videoEncoder.signalEndOfInputStream()
                endSignalled = true
            }
            audioEncoder?.let { encoder ->
                audioPositionBytes = feedAudio(encoder, audioPositionBytes, endSignalled)
                drainEncoder(encoder, info, isVideo = false)
            }
            videoDone = drainEncoder(videoEncoder, info, isVideo = true)
        }
    }

    private fun feedAudio(encoder: MediaCodec, positionBytes: Int, last: Boolean): Int {
        val record = audioRecord ?: return positionBytes
        val index = encoder.dequeueInputBuffer(TIMEOUT_US)
        // With no free input buffer within TIMEOUT_US, the position stays unchanged and nothing is
        // read.
        if (index < 0) return positionBytes
        val buffer = encoder.getInputBuffer(index)!!
        // A negative read result counts as 0 bytes.
        val read = record.read(buffer, buffer.remaining()).coerceAtLeast(0)
        // The time comes from the bytes read before this buffer, converted from nanoseconds to
        // microseconds.
        val timeUs = RecordingParams.audioBufferPosition2TimeNanoSec(positionBytes) / 1000
        encoder.queueInputBuffer(index, 0, read, timeUs, if (last) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
        // Stops and releases the AudioRecord and clears the field, so later calls return early and
        // releaseEncoders skips it.
        if (last) audioRecord = null.also { record.stop(); record.release() }
        return positionBytes + read
    }

    /** Returns true once the encoder has given its end of stream. */
    private fun drainEncoder(encoder: MediaCodec, info: MediaCodec.BufferInfo, isVideo: Boolean): Boolean {
        while (true) {
            val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> return false
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // Each encoder adds its own track when it reports its output format.
                    if (isVideo) videoTrack = muxer.addTrack(encoder.outputFormat) else audioTrack = muxer.addTrack(encoder.outputFormat)
                    // The muxer starts once the video track exists and, when there is an audio
                    // encoder, the audio track too.
                    if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                        muxer.start()
                        muxerStarted = true
                    }
                }
                index >= 0 -> {
                    val data = encoder.getOutputBuffer(index)!!
                    val track = if (isVideo) videoTrack else audioTrack
                    // Buffers that come before the muxer starts, empty buffers and codec config
                    // buffers are released without being written.
                    if (muxerStarted && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        muxer.writeSampleData(track, data, info)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    // End of stream is checked after the buffer has been released, so its last
                    // sample is still written.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return true
                }
            }
        }
    }

    private fun releaseEncoders() {
        // Each release step runs inside runCatching, so a failure, or a videoEncoder that was
        // never initialised, does not stop the steps after it.
        runCatching { videoEncoder.stop(); videoEncoder.release() }
        audioEncoder?.let { runCatching { it.stop(); it.release() } }
        audioRecord?.let { runCatching { it.stop(); it.release() } }
        // stop is called only on a muxer that was started.
        if (muxerStarted) runCatching { muxer.stop() }
        if (::muxer.isInitialized) runCatching { muxer.release() }
        inputSurface?.release()
        inputSurface = null
    }

    /**
     * Searches the regular codec list for an encoder whose supported types match mime, ignoring
     * case.
     */
    private fun hasEncoder(mime: String): Boolean =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(mime, ignoreCase = true) }
        }

    private companion object {
        const val TIMEOUT_US = 10_000L
        const val AUDIO_BIT_RATE = 128_000
    }
}
