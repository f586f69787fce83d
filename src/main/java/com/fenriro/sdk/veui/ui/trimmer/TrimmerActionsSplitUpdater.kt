/*
 * Re-toggles the published action buttons each time split availability changes.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.domain.TrimmerAction

private class TrimmerActionsSplitUpdater(
    private val liveData: MediatorLiveData<List<CheckableData<TrimmerAction>>>,
    private val viewModel: VideoTrimmerViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(canSplit: Boolean) {
        // If no list has been published yet, the value stays null. Otherwise toggleActionButtons,
        // called in the view model's scope, derives the new list from the current one.
        liveData.value = liveData.value?.let { with(viewModel) { it.toggleActionButtons(canSplit) } }
    }
}
