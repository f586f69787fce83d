/*
 * Collects the model's waiting-state flow, sending each emitted state to the fragment.
 */
package com.fenriro.sdk.veui.ui.editor

// Used by EditorFragment.observeData.
internal suspend fun observeWaitingState(model: EditorViewModel, fragment: EditorFragment) {
    model.waitingState.collect(ObserveDataWaitingStateCollector(fragment))
}
