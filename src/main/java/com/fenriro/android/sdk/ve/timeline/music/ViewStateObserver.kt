/*
 * Function-typed observer that pushes each view state into the LiveData through its value setter,
 * so it must run on the main thread.
 */
package com.fenriro.android.sdk.ve.timeline.music

import androidx.lifecycle.MediatorLiveData

internal class ViewStateObserver(
    private val liveData: MediatorLiveData<MusicEditorViewModel.ViewState>
) : (MusicEditorViewModel.ViewState) -> Unit {
    fun postViewState(state: MusicEditorViewModel.ViewState) {
        liveData.value = state
    }

    override fun invoke(state: MusicEditorViewModel.ViewState) {
        postViewState(state)
    }
}
