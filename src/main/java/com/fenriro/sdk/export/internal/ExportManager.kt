/*
 * Runs a video export, retrying on decoding and encoding failures, then optionally makes a GIF
 * preview and reports the written file as a Result. Each attempt replaces the tracked ExportTask
 * only after the previous one has finished, so stopExport reaches the task that is running or last
 * ran. Decoding errors get one more attempt with the fallback decoder flag; encoding errors keep
 * switching codec configuration until the fallback returns the same one.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.media.CodecConfiguration
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.export.internal.exceptions.ExportDecodingException
import com.fenriro.sdk.export.internal.exceptions.ExportEncodingException
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.render.IMaskRendererFactory

class ExportManager(
    private val videoDecoderFactory: VideoDecoderFactory,
    private val maskFactory: IMaskRendererFactory,
    private val gifMaker: GifMaker,
    private val videoDurationExtractor: DurationExtractor,
) {
    /**
     * Volatile so that a stopExport call on another thread sees the task set by createNewTask.
     */
    @Volatile
    private var exportTask: ExportTask? = null

    /**
     * Only warns; export still runs without the licence flag.
     */
    init {
        if (!VideoEditorLicenceUtils.supportsExportApi) {
            Log.w("EditorLicense", "License token does not support Export API!")
        }
    }

    private fun createNewTask(): ExportTask {
        // Blocks until the previous task finishes before a new one is tracked.
        exportTask?.waitForFinish()
        exportTask = null

        return ExportTask().also {
            exportTask = it
        }
    }

    private fun exportInternal(
        context: Context,
        configuration: CodecConfiguration,
        params: ExportParams,
        uri: Uri,
        listener: ExportProgressListener,
        isFallbackDecoder: Boolean
    ) {
        var nextCodecConfiguration: CodecConfiguration
        var nextIsFallbackDecoder = isFallbackDecoder

        try {
            // The fallback decoder flag also turns on metadata saving for that attempt.
            createNewTask().execute(
                context, listener, videoDecoderFactory, maskFactory,
                resultFilePath = uri.toString(),
                params = params,
                isNeedSaveMetadata = nextIsFallbackDecoder
            )
            return

        } catch (e: ExportDecodingException) {
            Log.w(TAG, "Export error while decoding. Reason: ", e.cause)
            // A decoding failure is retried once with the fallback decoder; a failure with it
            // already on is rethrown without retrying.
            if (isFallbackDecoder) {
                throw e
            }
            Log.d(TAG, "Restart export!")
            nextCodecConfiguration = configuration
            nextIsFallbackDecoder = true
        } catch (e: ExportEncodingException) {
            Log.w(TAG, "Export error while encoding. Codec = $configuration", e.cause)
            nextCodecConfiguration = CodecConfiguration.switchToFallback(configuration)
            // An unchanged configuration means no further fallback exists, so the error is
            // rethrown.
            if (nextCodecConfiguration == configuration) {
                throw e
            }
            Log.d(TAG, "Restart export with configuration = $nextCodecConfiguration")
        }
        // Reached only after a caught failure; the decode branch keeps the configuration, the
        // encode branch keeps the decoder flag.
        exportInternal(context, nextCodecConfiguration, params, uri, listener, nextIsFallbackDecoder)
    }

    fun export(context: Context, params: ExportParams, listener: ExportProgressListener): Result<ExportedVideo> = try
    {
        val uri = Uri.parse(params.destDir.toString())
            .buildUpon()
            .appendPath(params.fileName + params.fileExt)
            .build()

        val configuration = CodecConfiguration.findCodec(params.useHevcIfPossible)
        exportInternal(
            context,
            configuration = configuration,
            params = params,
            uri = uri,
            listener = listener,
            isFallbackDecoder = false
        )

        val interactivePreviewParams = params.interactivePreviewParams
        // The GIF URI is set only if the preview file exists after make; otherwise, as with no
        // preview params, it is Uri.EMPTY.
        val gifUri = if (interactivePreviewParams != null) {
            gifMaker.make(uri.toString(), interactivePreviewParams)
            val gifFile = interactivePreviewParams.destFile
            if (gifFile.exists()) {
                Uri.fromFile(gifFile)
            } else {
                Uri.EMPTY
            }
        } else {
            Uri.EMPTY
        }

        // Duration is read back from the written file rather than taken from params.
        Result.success(
            ExportedVideo(
                sourceUri = uri,
                width = params.size.width,
                height = params.size.height,
                soundTrackUri = params.extraAudioFile,
                interactivePreviewUri = gifUri,
                durationMs = videoDurationExtractor.extractDurationMilliSec(context, uri),
            )
        )
    } catch (e: Exception) {
        // Any exception, including those rethrown by exportInternal, ends as a failed Result
        // instead of propagating.
        Log.e(TAG, "Error while exporting media", e)
        Result.failure(e)
    }

    fun stopExport() {
        exportTask?.stop()
    }

    private companion object {
        private const val TAG = "ExportTask"
    }
}
