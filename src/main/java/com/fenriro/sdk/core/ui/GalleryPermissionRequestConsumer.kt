/*
 * Callback that receives the outcome of a gallery permission request as a boolean.
 */
package com.fenriro.sdk.core.ui

interface GalleryPermissionRequestConsumer {

    fun onGalleryPermissionsGranted(granted: Boolean)
}
