package com.fenriro.sdk.effects.ve.`object`

import android.util.Size

/**
 * The index passed to frameToTexture selects a frame in the same order as frameDurationsMs.
 */
interface GifDecoder {

    val size: Size

    /**
     * Return list of gif frame durations.
     * Unit is milliseconds.
     */
    val frameDurationsMs: List<Long>

    /**
     * Method decodes source only [index] frame and write him to texture.
     */
    fun frameToTexture(index: Int)

    fun release()
}
