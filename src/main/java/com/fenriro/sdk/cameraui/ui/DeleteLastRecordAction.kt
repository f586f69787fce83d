/*
 * A no-argument callback that hands the work to the fragment's deleteLastRecord method.
 */
package com.fenriro.sdk.cameraui.ui

private class DeleteLastRecordAction(private val fragment: CameraFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.deleteLastRecord()
    }
}
