/*
 * Serializes volume changes, then transitions as effects, in the same steps as
 * saveTrimmerVolumeAndTransitions.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal suspend fun VideoTrimmerViewModel.trimVideoSerialize() {
    serializeVolumeChanges()
    serializeTransitionsAsEffects()
}
