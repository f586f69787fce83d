package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.CacheRegistry
import com.fenriro.sdk.core.ext.isContentUrl
import java.io.Closeable

/**
 * extract start and end time of audio or video.
 */
class MediaPositionExtractor(
    context: Context,
    private val uri: Uri,
    private val isForVideo: Boolean
) : Closeable {

    /**
     * The extractor is created only on the first uncached lookup. NONE mode means an instance must
     * not be shared across threads.
     */
    private val extractorDelegate = lazy(LazyThreadSafetyMode.NONE) {
        ExtractorInternal.getInstance(context, uri, isForVideo)
    }

    private val extractor: ExtractorInternal by extractorDelegate

    // content uris and files within the package files dir are cached
    private val shouldCacheValue: Boolean =
        uri.isContentUrl()
            ||
            uri.path?.startsWith(context.filesDir.path) == true

    override fun close() {
        // Reading the delegate otherwise would create an extractor only to release it.
        if (extractorDelegate.isInitialized()) {
            extractor.release()
        }
    }

    /**
     * Extract the end time position in microseconds of the audio or video.
     * The value is read from and stored in the position cache if [shouldCacheValue] is true.
     * @param initialEndUs the initially parsed end position if >=0 or default value.
     * @return the end time position in microseconds of the audio or video
     */
    fun extractEndPositionMicroSec(initialEndUs: Long): Long {
        // Other URIs are always read directly and never stored.
        if (!shouldCacheValue) return extractor.extractEndPositionMicroSec(initialEndUs)

        // The start/end flag and the initial value are part of the key, so start and end lookups
        // with equal inputs never collide.
        val cacheKey = CacheKey(uri, isForVideo, false, initialEndUs)

        return positionCache[cacheKey] ?: extractor.extractEndPositionMicroSec(initialEndUs).also { newValue ->
            positionCache[cacheKey] = newValue
        }
    }

    /**
     * Extract the start time position in microseconds of the audio or video.
     * The value is read from and stored in the position cache if [shouldCacheValue] is true.
     * @param initialStartUs the initially parsed start position if >=0 or default value.
     * @return the start time position in microseconds of the audio or video
     */
    fun extractStartPositionMicroSec(initialStartUs: Long): Long {
        if (!shouldCacheValue) return extractor.extractStartPositionMicroSec(initialStartUs)

        val cacheKey = CacheKey(uri, isForVideo, true, initialStartUs)

        return positionCache[cacheKey] ?: extractor.extractStartPositionMicroSec(initialStartUs).also { newValue ->
            positionCache[cacheKey] = newValue
        }
    }

    private companion object {
        /** Positions found before, shared by all extractors and dropped when memory runs low. */
        val positionCache = CacheRegistry.createDefault<CacheKey, Long>(100)
    }
}
