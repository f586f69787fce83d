/*
 * Makes the camera config viewer visible by setting its parent view to VISIBLE; the view argument
 * is unused.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

private class ShowConfigViewerAction(
    private val binding: ViewCameraConfigViewerBinding
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        binding.cameraConfigViewerParentView.visibility = View.VISIBLE
    }
}
