/*
 * Observes one-shot error events. Each unhandled payload is cast to Throwable, shown as the fixed
 * recording-error snackbar, and logged at warning level.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Log
import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar

class CameraErrorSnackbarObserver<T>(
    private val binding: FragmentCameraBinding,
) : Observer<Event<T?>> {
    override fun onChanged(t: Event<T?>) {
        // A null payload skips both the snackbar and the log. A non-null payload that is not a
        // Throwable makes the cast throw ClassCastException.
        t?.contentIfNotHandled?.let { it as Throwable }?.run {
            binding.cameraParentView.showSnackbar(R.string.err_camera_recording)
            Log.w("CameraFragment", "Camera error: $this")
        }
    }
}
