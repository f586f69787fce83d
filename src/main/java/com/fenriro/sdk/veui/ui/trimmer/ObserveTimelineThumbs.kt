/*
 * Feeds every thumbnail map the view model emits into the timeline view; collection never returns
 * and ends only by cancellation.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal suspend fun VideoTrimmerFragment.observeTimelineThumbs(model: VideoTrimmerViewModel): Nothing =
    model.getTimelineThumbBitmapData().collect { map ->
        binding.trimmerTimelineView.setThumbs(map)
    }
