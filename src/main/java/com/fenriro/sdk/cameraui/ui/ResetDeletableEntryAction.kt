/*
 * A callback that resets the overlay view's deletable entry through the fragment's binding.
 */
package com.fenriro.sdk.cameraui.ui

private class ResetDeletableEntryAction(private val fragment: CameraFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
