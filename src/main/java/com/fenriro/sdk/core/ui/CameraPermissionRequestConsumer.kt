/*
 * Callback for granted camera permissions; the flag tells whether audio recording was covered.
 */
package com.fenriro.sdk.core.ui

interface CameraPermissionRequestConsumer {

    fun onCameraPermissionsGranted(withAudioRecord: Boolean)
}
