package com.fenriro.sdk.veui.data

import java.io.File

/**
 * Errors are delivered through the listener given to prepare. Call release to free recorder
 * resources when recording is no longer needed.
 */
interface VoiceRecorder {

    val channels: Int

    val sampleRate: Int

    val recordedBytesArray: ByteArray

    val isRecordingInProgress: Boolean

    val recordingFile: File

    /**
     * Prepares the recorder
     *
     * @param errorListener listener for on error
     */
    fun prepare(errorListener: VoiceRecorderErrorListener)

    /**
     * Releases recorder resources
     */
    fun release()

    /**
     * Starts voice recording with specified [durationMs]
     *
     * @param durationMs recording duration
     * @param callback notify listener about started recording
     */
    fun startRecording(durationMs: Long, callback: () -> Unit)

    /**
     * Stops voice recording
     */
    fun stopRecording()
}
