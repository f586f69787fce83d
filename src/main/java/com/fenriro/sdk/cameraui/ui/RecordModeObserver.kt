/*
 * Passes each unhandled event payload, cast to RecordMode, to the overlay's setRecordMode. Null
 * payloads are skipped, and other types throw ClassCastException.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event

class RecordModeObserver<T>(
    private val binding: FragmentCameraBinding
) : Observer<Event<T?>> {

    override fun onChanged(t: Event<T?>) {
        t?.contentIfNotHandled
            ?.let { it as RecordMode }
            ?.run {
                binding.cameraOverlayView.setRecordMode(this)
            }
    }
}
