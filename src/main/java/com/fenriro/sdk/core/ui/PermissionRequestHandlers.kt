package com.fenriro.sdk.core.ui

/** The host asks for the camera permissions. */
interface CameraPermissionRequestHandler {
    fun onCameraPermissionsRequest()
}

/** The host asks for the gallery permissions. */
interface GalleryPermissionRequestHandler {
    fun onGalleryPermissionsRequest()
}

/** Marks a screen that follows the active audio track. */
interface ActiveAudioTrackObserver
