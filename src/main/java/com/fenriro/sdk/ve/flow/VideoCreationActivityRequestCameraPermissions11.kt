package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.veui.ext.startApplicationSettings

/**
 * Opens the application settings from [VideoCreationActivity] when camera permissions are requested.
 */
internal class VideoCreationActivityRequestCameraPermissions11(private val thiz: VideoCreationActivity) : () -> Unit {
    override fun invoke() {
        // Permission is not requested here; the user is sent to application settings.
        thiz.startApplicationSettings()
    }
}
