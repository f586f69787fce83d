/*
 * Feeds every thumbnail list the view model emits into the single trimmer view; collection never
 * returns and ends only by cancellation.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal suspend fun VideoTrimmerFragment.observeSingleTrimmerThumbs(model: VideoTrimmerViewModel): Nothing =
    model.getSingleTrimmerThumbBitmapData().collect { list ->
        binding.singleTrimmerView.setThumbs(list)
    }
