/*
 * Logs every change in recording state, but starts the overlay's recording animation only when
 * recording begins.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Log
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class RecordingStartedAction(private val binding: FragmentCameraBinding) :
    Function1<Boolean, Unit> {
    override fun invoke(started: Boolean) {
        Log.d("CameraFragment", "recordingChanged STARTED: $started")
        // A false value is only logged; nothing here stops the animation.
        if (started) {
            binding.cameraOverlayView.startRecordingAnimation()
        }
    }
}
