/*
 * Serializes volume changes, then transitions as effects, in that order.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal suspend fun VideoTrimmerViewModel.saveTrimmerVolumeAndTransitions() {
    serializeVolumeChanges()
    serializeTransitionsAsEffects()
}
