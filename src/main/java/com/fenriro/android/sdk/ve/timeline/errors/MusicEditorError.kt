package com.fenriro.android.sdk.ve.timeline.errors

import com.fenriro.android.sdk.ve.timeline.timelineui.TimelineAlert

/**
 * Errors the music editor shows as a message.
 */
abstract class MusicEditorError : TimelineAlert() {
    /** The picked track is shorter than the editor's minimum. */
    object InvalidMusicTrackDuration : MusicEditorError()

    /** The device has no room for the track's file. */
    object NoSpace : MusicEditorError()
}
