/*
 * Builds an effect's preview image path: "effects/Foo" gives "effects/Foo/preview.png".
 */
package com.fenriro.sdk.arcloud.manager

/**
 * Manager for Ar effect preview
 */
internal class ArEffectsPreviewManager {

    companion object {
        const val PREVIEW_FILE_NAME = "preview.png"
    }

    fun createPreviewPath(parentDir: String): String {
        return "$parentDir/$PREVIEW_FILE_NAME"
    }
}
