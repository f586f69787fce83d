/*
 * Shows the fixed no-space-while-recording snackbar for each event whose unhandled payload is
 * non-null. The payload carries no data beyond its presence.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar

class NoSpaceRecordingObserver<T>(
    private val binding: FragmentCameraBinding,
) : Observer<Event<T?>> {

    override fun onChanged(t: Event<T?>) {
        // Any non-null payload other than Unit fails this cast with ClassCastException.
        t?.contentIfNotHandled
            ?.let { it as Unit }
            ?.run {
                binding.cameraParentView.showSnackbar(R.string.err_no_space_left_recording)
            }
    }
}
