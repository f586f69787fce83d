package com.fenriro.sdk.core.media

import android.content.Context
import android.util.Log

const val DEFAULT_VIDEO_CONTAINS_AUDIO = true

/**
 * Probes by opening and closing a stream. Any exception means unavailable, while a null stream
 * still counts as available.
 */
fun VideoDetails.isAvailable(context: Context): Boolean =
    try {
        context.contentResolver.openInputStream(sourceUri)?.close()
        true
    } catch (e: Exception) {
        Log.w("VideoDetails", "Uri is not available: $sourceUri")
        false
    }
