/*
 * Handles a thumb tap by asking the view model to select that video, and runs the done action when
 * the selection returns false.
 */
package com.fenriro.sdk.veui.ui.trimmer


internal class ThumbSelectedHandler(private val fragment: VideoTrimmerFragment) : Function1<Int, Unit> {
    override fun invoke(thumbPosition: Int) = with(fragment) {
        if (!trimmerViewModel.thumbSelectVideo(thumbPosition)) {
            trimmerViewModel.performDoneAction()
        }
    }
}
