package com.fenriro.android.sdk.ve.timeline.music

import com.fenriro.sdk.core.ui.Event
import editor.events.VeEvent

/**
 * Reports an FFmpeg failure. Callers invoke it from a main-dispatcher coroutine.
 */
internal fun MusicEditorViewModel.notifyEqualizerEvent() {
    events.value = Event(VeEvent.FFMPEG_VERSION_ERROR)
}
