package com.fenriro.android.sdk.ve.timeline.musicui

/**
 * A voice-over take started or stopped at the given timeline position.
 */
data class RecordingEvent(val isRecording: Boolean, val positionMs: Int)
