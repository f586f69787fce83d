/*
 * On each VideoData update, starts playback with transitions first and only then publishes the
 * same data to the timeline LiveData.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MediatorLiveData

private class TimelineVideoDataUpdater(
    private val liveData: MediatorLiveData<VideoTrimmerViewModel.VideoData>,
    private val viewModel: VideoTrimmerViewModel
) : Function1<VideoTrimmerViewModel.VideoData, Unit> {
    override fun invoke(videoData: VideoTrimmerViewModel.VideoData) {
        viewModel.playVideoWithTransitions(videoData)
        liveData.value = videoData
    }
}
