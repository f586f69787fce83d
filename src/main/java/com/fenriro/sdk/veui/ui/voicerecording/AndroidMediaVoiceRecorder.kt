/*
 * Records raw microphone audio into an in-memory byte array through AudioRecord, using the shared
 * RecordingParams. prepare must run first: it creates the AudioRecord, reports a failed
 * initialization to the listener and sets the chunk size for each read. startRecording sets a
 * position marker for the maximum duration, starts capture and launches an IO coroutine that keeps
 * reading chunks and appending them to recordedBytesArray. The marker callback and stopRecording
 * cancel that coroutine, and a lock on the recorder instance stops appends from landing after a
 * stop. release frees the native recorder and drops the listener.
 */
package com.fenriro.sdk.veui.ui.voicerecording

import android.media.AudioRecord
import android.media.MediaRecorder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

internal class AndroidMediaVoiceRecorder(
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val draftManager: DraftManager
) : VoiceRecorder, CoroutineScope {
    private var errorListener: VoiceRecorderErrorListener? = null
    private var job: Job? = null
    private var audioRecord: AudioRecord? = null
    /**
     * Each append builds a new array instead of changing the old one, so a reference taken earlier
     * keeps its old contents; it is reset to empty at every start.
     */
    override var recordedBytesArray = ByteArray(0)
        private set
    /**
     * Number of bytes requested per read call; it stays zero until prepare runs.
     */
    private var bufSize = 0

    override fun prepare(errorListener: VoiceRecorderErrorListener) {
        this.errorListener = errorListener

        val sampleCount =
            RecordingParams.audioSampleRate * TimeUnit.MILLISECONDS.toSeconds(TIMER_INTERVAL_MS)
                .toInt()
        val bufferSize =
            sampleCount * 2 * RecordingParams.audioSampleSize * RecordingParams.channelCount

        val minInternalBufSize = AudioRecord.getMinBufferSize(
            RecordingParams.audioSampleRate, RecordingParams.channelConfig,
            RecordingParams.audioFormatEncoding
        )

        // Fall back to the minimal buffer size supported by the device
        val (audioBufSize, recBufferSize) = if (bufferSize < minInternalBufSize) {
            // Derives a sample count from the device minimum with the same divisor that built
            // bufferSize, so recBufferSize matches whichever buffer size is chosen.
            val adjustedSampleCount =
                minInternalBufSize / (RecordingParams.audioSampleSize * 2 * RecordingParams.channelCount)
            Pair(minInternalBufSize, adjustedSampleCount)
        } else {
            Pair(bufferSize, sampleCount)
        }

        audioRecord = AudioRecord(
            AUDIO_SOURCE,
            RecordingParams.audioSampleRate,
            RecordingParams.channelConfig,
            RecordingParams.audioFormatEncoding,
            audioBufSize
        ).also {
            // The object is stored even when initialization fails; a later startRecording on it
            // then throws, and that exception is caught and reported.
            if (it.state != AudioRecord.STATE_INITIALIZED) {
                errorListener?.onError(RuntimeException("AudioRecord Initialization failed: ${it.state}"))
            }
        }

        bufSize = recBufferSize * RecordingParams.audioSampleSize * RecordingParams.channelCount
    }

    /**
     * This context has no Job, so coroutines launched here have no parent and are stopped only
     * through the job field.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    override val channels: Int get() = RecordingParams.channelCount

    /**
     * Evaluated on every access, so it asks the draft storage provider and the name helper again
     * each time.
     */
    override val recordingFile: File get() = File(
        draftManager.getStorageProvider().sessionDir,
        mediaFileNameHelper.generateVoiceRecordName()
    )

    override val sampleRate: Int get() = RecordingParams.audioSampleRate

    /**
     * False before prepare and after release, when audioRecord is null.
     */
    override val isRecordingInProgress: Boolean get() =
        audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING

    /**
     * Cancels the read loop before releasing the native recorder, then clears the listener so
     * later errors go unreported.
     */
    override fun release() {
        job?.cancel()
        audioRecord?.release()
        audioRecord = null
        errorListener = null
    }

    override fun startRecording(maxDuration: Long, doOnMaxDurationReached: () -> Unit) {
        // Each recording starts from an empty buffer, and any loop left from an earlier call is
        // dropped.
        recordedBytesArray = ByteArray(0)
        job?.cancel()

        try {
            audioRecord?.run {
                // Turns maxDuration in milliseconds into a byte count through oneMilliSizeBytes,
                // then divides by audioSampleSize to get the marker position.
                val notificationMarkerPos =
                    (maxDuration * RecordingParams.oneMilliSizeBytes).toInt() / RecordingParams.audioSampleSize

                setNotificationMarkerPosition(notificationMarkerPos)
                setRecordPositionUpdateListener(object : AudioRecord.OnRecordPositionUpdateListener {
                    override fun onMarkerReached(record: AudioRecord) {
                        // Stops first so no further chunks are appended, then trims, because the
                        // last chunk read can run past the marker.
                        stopRecording()
                        // Trim the recorded data to the max duration
                        val limit =
                            notificationMarkerPos * RecordingParams.channelCount * RecordingParams.audioFormatBytes
                        // coerceAtMost keeps the slice in range; if fewer bytes than the limit
                        // were collected, the whole array is kept.
                        recordedBytesArray =
                            recordedBytesArray.sliceArray(0 until limit.coerceAtMost(recordedBytesArray.size))
                        doOnMaxDurationReached()
                    }

                    override fun onPeriodicNotification(record: AudioRecord) {
                    }
                })
                startRecording()
            }
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }

        job = launch {
            while (isActive) {
                val readBuf = ByteArray(bufSize)
                // Blocking read; a negative result is an AudioRecord error code, which is reported
                // through getReadableError and ends the loop.
                val dataLength = audioRecord?.read(readBuf, 0, readBuf.size) ?: 0
                if (dataLength < 0) {
                    errorListener?.onError(RuntimeException("AudioRecord exception: ${getReadableError(dataLength)}"))
                    break
                }
                // Uses the same lock as the synchronized stopRecording, so once a stop has
                // cancelled the job, the isActive check keeps a chunk read before the stop from
                // being appended after it.
                synchronized(this@AndroidMediaVoiceRecorder) {
                    // copyOf keeps only the bytes that were actually read.
                    if (isActive) recordedBytesArray = recordedBytesArray.plus(readBuf.copyOf(dataLength))
                }
            }
        }
    }

    /**
     * Shares the instance lock with the append block. It is called by clients and also from the
     * marker callback.
     */
    @Synchronized
    override fun stopRecording() {
        job?.cancel()
        try {
            audioRecord?.stop()
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }
    }

    /**
     * Maps the negative codes that AudioRecord.read can return to their constant names for the
     * error message.
     */
    private fun getReadableError(errorCode: Int): String {
        return when (errorCode) {
            AudioRecord.ERROR_DEAD_OBJECT -> "AudioRecord.ERROR_DEAD_OBJECT"
            AudioRecord.ERROR_INVALID_OPERATION -> "AudioRecord.ERROR_INVALID_OPERATION"
            AudioRecord.ERROR_BAD_VALUE -> "AudioRecord.ERROR_BAD_VALUE"
            AudioRecord.ERROR -> "AudioRecord.ERROR"
            else -> "Unknown error"
        }
    }

    companion object {
        private const val TIMER_INTERVAL_MS = 120L
        private const val AUDIO_SOURCE = MediaRecorder.AudioSource.MIC
    }
}
