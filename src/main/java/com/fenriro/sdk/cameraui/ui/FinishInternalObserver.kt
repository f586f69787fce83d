package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event

/**
 * Observer for internal [Event]. You can configure what happens after consuming [Event]
 *
 * @param close if set to true - clears the music track, LUT and mask and leaves the screen, otherwise - the current session will be updated
 */
class FinishInternalObserver<T>(
    private val fragment: CameraFragment,
    private val close: Boolean
) : Observer<Event<T>> {
    /**
     * getContentIfNotHandled lets each event act once; a null or already handled event does
     * nothing and yields Unit.
     */
    override fun onChanged(value: Event<T>) = value?.contentIfNotHandled?.let {
        // This observer is detached before the timeline is cleared, whichever branch follows.
        fragment.cameraViewModel.clearSessionData.removeObservers(fragment.viewLifecycleOwner)
        fragment.cameraViewModel.videoRecordingTimeline.clear()

        if (close) {
            fragment.cameraViewModel.clearMusicTrack()
            fragment.cameraViewModel.cancelLut()
            fragment.cameraViewModel.cancelMask()
            // Leaves only after music, LUT and mask are cleared; nothing happens without an
            // activity.
            fragment.activity?.onBackPressed()
        } else {
            fragment.cameraViewModel.updateCurrentSession()
        }
    } ?: Unit
}
