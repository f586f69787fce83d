package com.fenriro.sdk.cameraui.session

/** Whether the camera starts a new session or goes on with a restored one. */
enum class CameraSessionType {
    NEW_SESSION,
    RESTORED_SESSION
}
