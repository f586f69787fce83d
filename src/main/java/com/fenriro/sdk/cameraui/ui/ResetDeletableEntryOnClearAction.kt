/*
 * Resets the overlay's deletable entry, reading the fragment's binding when it is called rather
 * than when it is built.
 */
package com.fenriro.sdk.cameraui.ui

private class ResetDeletableEntryOnClearAction(private val fragment: CameraFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
