/*
 * Immutable value pairing a playback range with an offset, compared by value.
 */
package com.fenriro.sdk.ve.flow.session

/**
 * LongRange includes both of its endpoints.
 */
data class AudioEffectInfo(val playbackRange: LongRange, val playbackOffset: Long)
