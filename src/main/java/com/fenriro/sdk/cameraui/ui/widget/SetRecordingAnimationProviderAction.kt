/*
 * When invoked with true, it resets the recording animation to Idle and then stops the overlay's
 * timeline recorder, passing the callback's minimum chunk duration, or 0 when no callback is set;
 * false does nothing.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider

internal class SetRecordingAnimationProviderAction(
    val recordingAnimationProvider: CameraRecordingAnimationProvider,
    val overlayView: CameraOverlayView
) : Function1<Boolean, Unit> {

    override fun invoke(shouldStop: Boolean) {
        if (shouldStop) {
            recordingAnimationProvider.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.Idle)
            overlayView.cameraOverlayBinding.cameraOverlayTimeLineRecorderView
                .stop(overlayView.actionCallback?.minChunkDurationMs ?: 0L)
        }
    }
}
