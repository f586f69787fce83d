/*
 * Delivers recorded clip durations from an event to the overlay. The payload list is logged at
 * debug level and stored via setVideoDurations. Then the same list is passed to
 * onVideoRecordingFinished, in that order; a null payload does nothing.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Log
import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event

class VideoDurationsObserver<T>(
    private val binding: FragmentCameraBinding,
) : Observer<Event<T?>> {

    override fun onChanged(t: Event<T?>) {
        t?.contentIfNotHandled
            ?.let { it as List<*> }
            ?.run {
                Log.d("CameraFragment", "cameraRecordingFinished VIDEO_DURATIONS:$this")
                binding.cameraOverlayView.setVideoDurations(this as List<Long>)
                binding.cameraOverlayView.onVideoRecordingFinished(this)
            }
    }
}
