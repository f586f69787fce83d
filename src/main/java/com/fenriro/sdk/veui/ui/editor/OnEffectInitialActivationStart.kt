package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

private suspend fun EditorViewModel.onEffectInitialActivationStart() {
    // Waits 200 ms first; if cancelled sooner, the waiting state stays unchanged.
    delay(200)
    _waitingState.value = EditorViewModel.WaitingState.EffectActivation
}
