package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Each instance serves a single track uuid; create builds one per uuid.
 */
internal interface TrackAudioFormatter {
    val queue: BufferQueue
    val isFinished: Boolean

    fun reset(timestamp: Rational?)
    fun addSamples(data: AudioSamplesHolder)
    fun flush(): List<AudioSamplesHolder>
    fun release()
}
