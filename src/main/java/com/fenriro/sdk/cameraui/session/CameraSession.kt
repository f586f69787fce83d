package com.fenriro.sdk.cameraui.session

/**
 * The camera's part of a session. The camera keeps its recordings on disk, where
 * CameraSessionHelper reads them, so this holds nothing of its own.
 */
class CameraSession
