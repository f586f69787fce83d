/*
 * Shows the formatted time interval on the overlay's time interval button, then has the fragment
 * define the timeline mode and apply it, in that order.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class TimeIntervalAction(
    val binding: FragmentCameraBinding,
    val fragment: CameraFragment
) : Function1<Long, Unit> {
    override fun invoke(timeInterval: Long) {
        binding.cameraOverlayView.cameraOverlayBinding.timeIntervalBtn.text =
            fragment.videoTimeIntervalFormatter.format(timeInterval)
        fragment.defineTimelineMode()
        fragment.setTimeLineMode()
    }
}
