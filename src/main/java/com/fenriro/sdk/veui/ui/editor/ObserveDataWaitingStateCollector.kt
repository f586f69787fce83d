/*
 * Flow collector that delegates each emitted WaitingState to EditorFragment.handleWaitingState; it
 * keeps only a reference to the fragment.
 */
package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.flow.FlowCollector

// Used by observeWaitingState, from EditorFragment.observeData.
internal class ObserveDataWaitingStateCollector(
    private val fragment: EditorFragment
) : FlowCollector<EditorViewModel.WaitingState> {
    override suspend fun emit(value: EditorViewModel.WaitingState) {
        fragment.handleWaitingState(value)
    }
}
