/*
 * Suspending wrapper that serializes only the volume changes, without transitions.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal suspend fun VideoTrimmerViewModel.saveVolumeChangesSession() {
    serializeVolumeChanges()
}
