/*
 * Prepares the editor through restoreEffectsAsync, its only step.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

internal suspend fun ObjectEffectEditorViewModel.prepareJob() {
    restoreEffectsAsync()
}
