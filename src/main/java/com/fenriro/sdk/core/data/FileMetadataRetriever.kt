package com.fenriro.sdk.core.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

import com.fenriro.sdk.core.Rotation

import java.io.Closeable

/**
[MediaMetadataRetriever] wrapper class to retrieve media file metadata.
In case of any exception in methods from [getForUri] doesn't fail and returns null.
 */
class FileMetadataRetriever private constructor(private val retriever: MediaMetadataRetriever) :
    Closeable {

    /**
     * An absent key gives 0. A non-numeric value makes toInt throw here.
     */
    val videoRotationDegrees: Int
        get() = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0

    val width: Int
        get() = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0

    val height: Int
        get() = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0

    /**
     * Width to height ratio of the media with rotation taken into account,
     * or [ASPECT_RATIO_UNKNOWN] if it is not positive.
     */
    val aspectRatio: Double
        get() = (if (isVideoRotated()) height.toDouble() / width else width.toDouble() / height)
            .takeIf { it > 0 }
            ?: ASPECT_RATIO_UNKNOWN

    /**
     * @return true if media has audio or the audio metadata is absent;
     * otherwise false
     */
    fun hasAudio(): Boolean {
        // Missing metadata counts as having audio; any casing of "yes" counts as true.
        return retriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            .let { hasAudioStr ->
                hasAudioStr == null || hasAudioStr.equals("yes", true)
            }
    }

    /**
     * At 90 or 270 degrees width and height swap. For example, 1920x1080 rotated 90 gives an
     * aspectRatio of 1080/1920 = 0.5625.
     */
    private fun isVideoRotated() =
        videoRotationDegrees.let { rotation ->
            rotation == Rotation.ROTATION_90.angle || rotation == Rotation.ROTATION_270.angle
        }

    /**
     * After release, the metadata properties must not be read.
     */
    override fun close() {
        retriever.release()
    }

    companion object {
        /**
         * Returned by aspectRatio when the computed ratio is not positive.
         */
        const val ASPECT_RATIO_UNKNOWN = 0.0

        fun getForUri(context: Context, uri: Uri): FileMetadataRetriever? {
            // Any Throwable from creating the retriever or setting its source yields null.
            var created: MediaMetadataRetriever? = null
            return try {
                MediaMetadataRetriever()
                    .also { created = it }
                    .apply { setDataSource(context, uri) }
                    .let(::FileMetadataRetriever)
            } catch (e: Throwable) {
                created?.release()
                null
            }
        }

        /**
         * Uses uri.path, so it suits file URIs, not content URIs.
         */
        fun getForUri(uri: Uri): FileMetadataRetriever? {
            var created: MediaMetadataRetriever? = null
            return try {
                MediaMetadataRetriever()
                    .also { created = it }
                    .apply { setDataSource(uri.path) }
                    .let(::FileMetadataRetriever)
            } catch (e: Throwable) {
                created?.release()
                null
            }
        }
    }
}
