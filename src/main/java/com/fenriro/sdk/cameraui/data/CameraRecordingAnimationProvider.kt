/*
 * Contract for a view that animates recording. Callers push video and photo states in, and the
 * implementation reports when recording animations start and end and when a picture animation
 * ends, through the registered callbacks. Pause and resume have their own animation calls.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.ViewProvider

interface CameraRecordingAnimationProvider : ViewProvider {
    fun setOnStartRecordingAnimationCallback(callback: () -> Unit)
    fun setOnEndRecordingAnimationCallback(callback: (Boolean) -> Unit)
    fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit)
    fun setRecordingVideoState(state: VideoState)
    fun setRecordingPhotoState(state: PhotoState)
    fun animateResumeRecording()
    fun animatePauseRecording()

    sealed class VideoState {
        object Idle : VideoState()

        // Carries the overall duration limit and the time still available for this recording.
        data class StartRecord(
            val maxDurationMs: Long,
            val availableDurationMs: Long
        ) : VideoState()

        object StopRecord : VideoState()
    }

    sealed class PhotoState {
        object Idle : PhotoState()
        object Capture : PhotoState()
        object Countdown : PhotoState()
        object CountdownCapture : PhotoState()
        object StopCountdown : PhotoState()
    }
}
