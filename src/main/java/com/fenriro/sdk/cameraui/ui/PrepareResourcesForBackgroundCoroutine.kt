/*
 * Delegates background resource preparation to the shared checkable thumbs holder.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.prepareResourcesForBackgroundCoroutine() {
    checkableThumbsHolder.prepareResources()
}
