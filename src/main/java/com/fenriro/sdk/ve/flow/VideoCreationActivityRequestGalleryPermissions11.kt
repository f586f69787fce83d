package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.veui.ext.startApplicationSettings

/**
 * Opens the application settings from [VideoCreationActivity] when gallery permissions are requested.
 */
internal class VideoCreationActivityRequestGalleryPermissions11(private val thiz: VideoCreationActivity) : () -> Unit {
    override fun invoke() {
        // Does not request gallery permission itself; it only opens the application settings.
        thiz.startApplicationSettings()
    }
}
