package com.fenriro.sdk.veui.ui.editor

// generated lambda from com.fenriro.sdk.veui.ui.editor.EditorFragment.observeData, EditorFragment$observeData$1$1$17
internal suspend fun observeWaitingState(model: EditorViewModel, fragment: EditorFragment) {
    // Suspends the caller while waitingState emits; cancelling the coroutine stops collection.
    model.waitingState.collect(ObserveDataWaitingStateCollector(fragment))
}
