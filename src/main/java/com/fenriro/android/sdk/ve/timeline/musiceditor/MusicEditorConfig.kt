package com.fenriro.android.sdk.ve.timeline.musiceditor

/**
 * Limits of the music and voice-over editor. Durations are in milliseconds.
 */
data class MusicEditorConfig(
    /** Lines on the editor's timeline. */
    val timelineCount: Int = 3,
    /** Tracks and voice-overs the editor may hold at most. */
    val maxTrackCount: Int = 3,
    /** The shortest track, and the shortest selection of a track. */
    val minEffectDurationMs: Long = 2_000,
    /** The shortest voice-over, and the least time that must be left to record one. */
    val minVoiceDurationMs: Long = 1_000,
    /** Vibration when a timeline action starts. */
    val vibrationDurationMs: Long = 3
)
