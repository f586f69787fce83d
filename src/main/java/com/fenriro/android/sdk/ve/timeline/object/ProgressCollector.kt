/*
 * Turns each caption processing progress value from a flow into a Processing sheet state carrying
 * that number.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.util.Log
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsSheetState
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressCollector(
    private val viewModel: ObjectEffectEditorViewModel
) : FlowCollector<Int> {

    override suspend fun emit(progress: Int) {
        emitProgress(progress)
    }

    private fun emitProgress(progress: Int) {
        Log.d("EffectEditorViewModel", "New state received progress = $progress")
        // Skipped while the sheet is Hidden, so progress never reopens it; a progress of 40 posts
        // Processing(40).
        if (viewModel.captionsSheetState.value != CaptionsSheetState.Hidden) {
            viewModel.captionsSheetState.postValue(CaptionsSheetState.Processing(progress))
        }
    }
}
