package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

internal suspend fun EditorViewModel.launchDraftSavingNotifyJob() {
    // If this coroutine is cancelled within 300 ms, DraftSaving is never shown.
    delay(300)
    _waitingState.value = EditorViewModel.WaitingState.DraftSaving
}
