package com.fenriro.sdk.ve.media

import android.net.Uri
import com.fenriro.sdk.core.CacheRegistry
import java.nio.ByteBuffer

interface GifFramesCache : CacheRegistry.Element<GifFramesCache.CacheKey, ByteBuffer> {
    /**
     * Remove GIF cached frames
     *
     * @param uri GIF [Uri]
     */
    fun evict(uri: Uri)

    /**
     * Frames are keyed by Uri and frame index, and evict drops every frame of one Uri.
     */
    data class CacheKey(
        val uri: Uri,
        val frameIndex: Int
    )
}
