/*
 * A click-style callback that hides the camera config viewer by setting its parent view to GONE;
 * the view argument is ignored.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

private class HideConfigViewerAction(
    private val binding: ViewCameraConfigViewerBinding
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        binding.cameraConfigViewerParentView.visibility = View.GONE
    }
}
