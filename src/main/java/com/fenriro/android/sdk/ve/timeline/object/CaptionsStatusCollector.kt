/*
 * Reacts to each caption processing status from a flow by storing it on the view model, then
 * updating the captions sheet state, the checkable captions list or the scroller, depending on the
 * status.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.util.Log
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsSheetState
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import kotlinx.coroutines.flow.FlowCollector

internal class CaptionsStatusCollector(
    private val viewModel: ObjectEffectEditorViewModel
) : FlowCollector<CaptionsProcessStatus> {
    override suspend fun emit(status: CaptionsProcessStatus) {
        handleStatus(status)
    }

    private fun handleStatus(status: CaptionsProcessStatus) {
        Log.d("CaptionsProcessor", "Received new status = $status")
        // Recorded before branching, so every status, including the unhandled ones, reaches the
        // view model.
        viewModel.setCaptionsStatus(status)
        when (status) {
            CaptionsProcessStatus.Failure,
            CaptionsProcessStatus.NoSpeechRecognized,
            CaptionsProcessStatus.NoInternetConnection -> {
                // The sheet state is posted only when the sheet is not Hidden;
                // NoInternetConnection maps to NoInternet and the other two failures map to
                // NoSpeech.
                if (viewModel.captionsSheetState.value != CaptionsSheetState.Hidden) {
                    viewModel.captionsSheetState.postValue(
                        when (status) {
                            is CaptionsProcessStatus.NoInternetConnection -> CaptionsSheetState.NoInternet
                            else -> CaptionsSheetState.NoSpeech
                        }
                    )
                }
            }
            is CaptionsProcessStatus.InProgress -> Log.d("EffectEditorViewModel", "Captions processing is in progress")
            CaptionsProcessStatus.Canceled -> Log.d("EffectEditorViewModel", "Caption processing canceled")
            is CaptionsProcessStatus.Success -> {
                viewModel.setCaptionsScrollerEnabled(true)
                // Every recognized caption starts unchecked; postValue hands the list to observers
                // later on the main thread, so the LiveData may still hold the old list when
                // onCaptionsListChanged runs.
                viewModel.checkableCaptions.postValue(
                    status.captions.map { CheckableData(it, false) }
                )
                if (viewModel.captionsSheetState.value != CaptionsSheetState.Hidden) {
                    viewModel.captionsSheetState.postValue(
                        CaptionsSheetState.CaptionsPreview
                    )
                }
                viewModel.onCaptionsListChanged(status.captions)
            }
            else -> Log.w("EffectEditorViewModel", "Unhandled state - $status")
        }
    }
}
