/*
 * Posts an internal recording error event, which equalization raises when processing fails.
 */
package com.fenriro.android.sdk.ve.timeline.music

import com.fenriro.android.sdk.ve.timeline.recording.VoiceRecordingError
import com.fenriro.sdk.core.ui.Event

internal fun MusicEditorViewModel.notifyEqualizerEvent() {
    errorEvents.value = Event(VoiceRecordingError.Internal)
}
