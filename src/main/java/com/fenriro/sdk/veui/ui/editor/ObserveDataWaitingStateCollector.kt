package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.flow.FlowCollector

// generated lambda from com.fenriro.sdk.veui.ui.editor.EditorFragment.observeData, EditorFragment$observeData$1$1$17$1
internal class ObserveDataWaitingStateCollector(
    private val fragment: EditorFragment
) : FlowCollector<EditorViewModel.WaitingState> {
    override suspend fun emit(value: EditorViewModel.WaitingState) {
        // Delegates every WaitingState value to the fragment, in the order the flow emits them.
        fragment.handleWaitingState(value)
    }
}
