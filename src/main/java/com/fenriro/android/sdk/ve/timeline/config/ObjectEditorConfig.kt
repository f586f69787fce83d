package com.fenriro.android.sdk.ve.timeline.config

/**
 * Limits of the text, sticker, captions and blur editors. Durations are in milliseconds.
 */
data class ObjectEditorConfig(
    /** Lines the timeline shows before more are added. */
    val defaultTimelinesCount: Int = 3,
    /** Effects the editor may hold at most. */
    val maxEffectsCount: Int = 10,
    /** The shortest effect. */
    val minEffectDurationMs: Long = 1_000,
    /** The longest effect a new one gets. */
    val maxEffectDurationMs: Long = 5_000,
    /** Vibration when a timeline action starts. */
    val vibrationDurationMs: Long = 3
)
