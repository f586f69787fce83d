/*
 * Turns each VideoData update into a list of CheckableData ranges, checking only the range whose
 * index equals the view model's currentWindow.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.domain.VideoRecordRange

private class CheckableVideoThumbsUpdater(
    private val liveData: MediatorLiveData<List<CheckableData<VideoRecordRange>>>,
    private val viewModel: VideoTrimmerViewModel
) : Function1<VideoTrimmerViewModel.VideoData, Unit> {
    override fun invoke(videoData: VideoTrimmerViewModel.VideoData) {
        // Example: with three ranges and currentWindow 1, the output is unchecked, checked,
        // unchecked.
        liveData.value = videoData.ranges.mapIndexed { index, range ->
            CheckableData(range, index == viewModel.currentWindow)
        }
    }
}
