/*
 * Saves fresh list copies of the current ranges and transitions as the trimmer session.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal fun VideoTrimmerViewModel.serializeVideoRangesSession() {
    editorSessionHelper.saveTrimmerSession(
        getCurrentVideoRecordRanges().toList(),
        getCurrentTransitions().toList()
    )
}
