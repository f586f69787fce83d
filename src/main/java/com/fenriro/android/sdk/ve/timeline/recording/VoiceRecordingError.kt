package com.fenriro.android.sdk.ve.timeline.recording

import com.fenriro.android.sdk.ve.timeline.errors.MusicEditorError

/**
 * Errors of the voice-over recording.
 */
abstract class VoiceRecordingError : MusicEditorError() {
    /** The recorder failed. */
    object StartFailed : VoiceRecordingError()

    /** Too little time to record, or the take was shorter than the minimum. */
    object InvalidDuration : VoiceRecordingError()

    /** The take's file could not be deleted. */
    object DeleteFileFailed : VoiceRecordingError()

    /** The editor holds as many tracks as it may. */
    object TrackLimit : VoiceRecordingError()

    /** The audio processing failed. */
    object Internal : VoiceRecordingError()
}
