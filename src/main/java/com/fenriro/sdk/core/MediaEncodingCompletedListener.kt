package com.fenriro.sdk.core

import java.io.File

/**
 * Told when a media file has been encoded (its duration in microseconds), or that its encoding
 * failed (error is then set).
 */
fun interface MediaEncodingCompletedListener {
    fun onMediaEncodingCompleted(media: File, durationUs: Long, error: Throwable?)
}
