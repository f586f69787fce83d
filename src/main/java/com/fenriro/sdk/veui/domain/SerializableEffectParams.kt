package com.fenriro.sdk.veui.domain

/**
 * An effect as stored in the session file: timed, music, text, sticker or blur params.
 */
interface SerializableEffectParams {
    val startOnTimelineMs: Long
    val effectDurationMs: Long
}
