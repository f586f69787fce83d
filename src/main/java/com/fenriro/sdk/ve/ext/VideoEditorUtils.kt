package com.fenriro.sdk.ve.ext

import android.content.Context
import android.net.Uri
import android.util.Log

import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.isValidFile
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.domain.VideoRecordRange

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

import java.io.IOException

/**
 * Several utility functions to support various scenarios of using the Video Editor.
 */
object VideoEditorUtils : KoinComponent {
    /**
     * These are injected lazily. The isSupportsVideoEditor property reads the detector when this
     * object is initialised, so Koin must already be started before first use.
     */
    private val sdkCompatibilityDetector: SDKCompatibilityDetector by inject()
    private val videoValidator: MediaDataGalleryValidator by inject(named("videoDataValidator"))
    private val imageValidator: MediaDataGalleryValidator by inject(named("imageDataValidator"))

    /**
     * Flag to check whether video editor is available on the device. It make use of {@link SDKCompatibilityDetector}
     */
    @JvmStatic
    val isSupportsVideoEditor: Boolean = sdkCompatibilityDetector.supportsEditor()

    /**
     * Creates {@link VideoRecordRange} video-clip representation instance, with support of trim and sound on video feature.
     * Returns null if the duration of the source cannot be extracted.
     * @param sourceUri input video GALLERY clip to pass for editing
     * @param context context used to extract the duration of the clip
     * @param playFromMs defines the beginning point
     * @param playToMs defines the end point. Nullable, may be null in case you don't care about the end point
     * @param rotation defines the rotation of the output clip
     */
    @JvmStatic
    @JvmOverloads
    fun createVideoRecordRange(
        sourceUri: Uri,
        context: Context,
        playFromMs: Long = 0,
        playToMs: Long? = null,
        rotation: Rotation = Rotation.ROTATION_0,
        pipApplied: Boolean,
        containsAudio: Boolean
    ): VideoRecordRange? {
        return try {
            val fullFileLengthMs =
                DurationExtractor().extractDurationMilliSec(context, sourceUri)
            // playFrom is only clamped below at 0, and playTo is only clamped above at the file
            // length. For example, a playToMs of 90000 on a 60000 ms file becomes 60000.
            VideoRecordRange(
                sourceUri = sourceUri,
                durationMs = fullFileLengthMs,
                speed = 1F,
                playFromMs = playFromMs.coerceAtLeast(0),
                playToMs = (playToMs ?: fullFileLengthMs).coerceAtMost(fullFileLengthMs),
                pipApplied = pipApplied,
                containsAudio = containsAudio,
                type = VideoSourceType.GALLERY,
                rotation = rotation
            )
        } catch (e: IllegalArgumentException) {
            // Both failure types produce null, as the doc above states.
            Log.w("VideoEditorUtils", "Cannot select track in MediaExtractor: $sourceUri")
            null
        } catch (e: IOException) {
            Log.w("VideoEditorUtils", "Cannot extract duration of file: $sourceUri")
            null
        }
    }

    /**
     * Uris validation method for a current device.
     * @param context A context needed to retrieve a Mime type from {@link Uri}
     * @param uris a list of {@link Uri}
     */
    @JvmStatic
    fun isValidData(context: Context, uris: List<Uri>): Boolean {
        // A null or empty list counts as valid.
        if (uris.isNullOrEmpty()) return true
        var hasRecognisedType = false
        for (uri in uris) {
            // Uris whose mime type is unknown or unsupported are skipped.
            val type = uri.getMimeTypeByContentResolver(context)?.let { mime ->
                SupportedMediaResourceType.findTypeByMimeType(mime)
            } ?: continue

            // Every uri with a recognised type must be valid.
            val isValid = when (type) {
                SupportedMediaResourceType.VIDEO -> {
                    videoValidator.getValidationResult(uri).isValidFile()
                }
                SupportedMediaResourceType.PICTURE -> {
                    imageValidator.getValidationResult(uri).isValidFile()
                }
                else -> false
            }
            if (!isValid) return false
            hasRecognisedType = true
        }
        // The result is false when no uri had a recognised type.
        return hasRecognisedType
    }
}
