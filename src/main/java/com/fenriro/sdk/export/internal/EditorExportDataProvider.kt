/*
 * Turns editor export tasks into export jobs and runs them on IO coroutines. requestExportAsync
 * gets export params from the provider and adjusts each one: it adds a watermark when the export
 * API is unsupported, resolves the output resolution and pixel size, and rescales rect-based
 * effects when the requested resolution differs. The jobs then go through ExportManager one after
 * another. Each result is paired with VideoInfo that holds the elapsed time and per-source
 * positions. requestPreviewAsync reuses the task's cover URI, or extracts and saves a cover frame.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.os.SystemClock
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.ext.getTitle
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportResultData
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedPreview
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.domain.infoSourceType
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.ExpiredTokenWatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.ext.withWatermark
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.CoverFrameExtractor
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class EditorExportDataProvider(
    private val context: Context,
    private val imageSaverHelper: ImageSaverHelper,
    private val previewOffsetMs: Long,
    private val exportManager: ExportManager,
    private val maskRendererFactory: IMaskRendererFactory,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val exportParamsProvider: ExportParamsProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val hardwareClassProvider: HardwareClassProvider
) : ExportDataProvider {

    /**
     * Coroutines started here pass CoroutineDispatcherProvider.IO to async, so the main dispatcher
     * is only the scope's default.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.main)

    override fun requestExportAsync(
        params: ExportTaskParams,
        progressListener: ExportProgressListener,
    ): Deferred<List<ExportResultData>> = exportParamsProvider.provideExportParams(
        effects = params.effects,
        videoRangeList = params.videoRanges,
        musicEffects = params.musicEffects,
        videoVolume = params.videoVolume
    ).map {
        // Without export API support, effects of type 5 are removed and an expired-token watermark
        // is added at the bottom right, with a right margin of 16.toPx.
        val effects = if (!VideoEditorLicenceUtils.supportsExportApi) {
            it.effects.removeByType(5).withWatermark(
                BitmapWatermarkBuilder(ExpiredTokenWatermarkProvider(context)),
                WatermarkAlignment.BottomRight(marginRightPx = 16.toPx)
            )
        } else {
            it.effects
        }
        // Pairs the resolution to store with the output pixel size used for rescaling and for the
        // params' size.
        val videoResolution = when (val res = it.resolution) {
            is VideoResolution.Original -> {
                // Original size is read from the first range's source metadata; a rotation of 90
                // or 270 swaps the sides, so a 1920x1080 source rotated 90 gives 1080x1920, and
                // unreadable metadata gives Size(0, 0).
                res to (FileMetadataRetriever.getForUri(context, it.videoRangeList.data.first().sourceUri)
                    ?.use { it.videoRotationDegrees.let { rot ->
                        if(rot == 90 || rot == 270)
                            Size(it.height, it.width)
                        else Size(it.width, it.height)
                    }
                    } ?: Size(0, 0))
            }
            is VideoResolution.Exact -> mediaSizeResolver.resolveResolution(res) to mediaSizeResolver.resolveSize(res, params.aspect)
            is VideoResolution.Optimal -> hardwareClassProvider.provideHardwareClass().optimalResolution.let {
                // Optimal takes the hardware class's optimal resolution and resolves it the same
                // way as Exact.
                mediaSizeResolver.resolveResolution(it) to mediaSizeResolver.resolveSize(it, params.aspect)
            }
        }
        // Rescaling happens only when the caller's resolution differs from the one chosen by the
        // provider.
        params.videoResolution?.let { videoRes ->
            if (videoRes != it.resolution) {
                videoResolution.second.let { size ->
                    val scale = size.width.toFloat() / videoRes.size
                    // Snapshot taken before clear so the stack can be refilled in its original
                    // order.
                    val items = effects.visualStack.toList()
                    effects.visualStack.clear()
                    items.forEach { taskEffect ->
                        // Only these drawable types carry rect params that depend on the output size
                        val scaledItem = if (taskEffect.drawable.type == 7 ||
                            taskEffect.drawable.type == 2 ||
                            taskEffect.drawable.type == 6 ||
                            taskEffect.drawable.type == 10
                        ) {
                            // Scaling is applied to the copy from createCopy rather than to the
                            // item taken from the stack.
                            taskEffect.createCopy().also {
                                it.scaleRectParams(scale)
                            }
                        } else {
                            taskEffect
                        }
                        effects.visualStack.add(scaledItem)
                    }
                }
            }
        }
        // The returned params carry the resolved resolution, the task's aspect, the adjusted
        // effects and the resolved pixel size.
        it.copy(
            resolution = videoResolution.first,
            aspectRatio = params.aspect,
            effects = effects,
            size = videoResolution.second
        )
    }.exportAsync(progressListener)

    override fun requestPreviewAsync(params: ExportTaskParams): Deferred<Result<ExportedPreview>> =
        scope.async(CoroutineDispatcherProvider.IO) {
            (if (params.coverUri == Uri.EMPTY) {
                // With no cover URI, a frame at previewOffsetMs from the first range is rendered
                // with the task's effects and saved. A null at any step (no ranges, extraction
                // returns null, or the save returns no URI) falls through to the failure result.
                params.videoRanges.data.firstOrNull()?.let { videoRange ->
                    CoverFrameExtractor.extractBitmap(
                        context,
                        maskRendererFactory,
                        videoDecoderFactory,
                        videoRange.sourceUri,
                        params.effects,
                        previewOffsetMs,
                        params.coverFrameSize,
                        videoRange.drawParams
                    )?.let {
                        val uri = imageSaverHelper.saveCoverPicture(it)
                        uri?.let { coverUri ->
                            Result.success(ExportedPreview(coverUri))
                        }
                    }
                }
            } else Result.success(ExportedPreview(params.coverUri)))
                ?: Result.failure(IllegalStateException("Could not load preview for export!"))
        }

    /**
     * Delegates to ExportManager.stopExport.
     */
    override fun requestStopExport() {
        exportManager.stopExport()
    }

    private fun List<ExportParams>.exportAsync(progressListener: ExportProgressListener)
            : Deferred<List<ExportResultData>> {
        // All jobs run in sequence inside one IO coroutine, and results keep the input order; the
        // list is presized to the input count.
        return scope.async(CoroutineDispatcherProvider.IO) {
            mapTo(ArrayList(this@exportAsync.size)) { it.export(progressListener) }
        }
    }

    private fun ExportParams.export(progressListener: ExportProgressListener): ExportResultData {
        // The timer also spans the DurationHelper setup, because elapsed time is read only after
        // that line.
        val startTime = SystemClock.elapsedRealtimeNanos()
        val result = exportManager.export(context, this, progressListener)
        // Gives a mapping from each range's own position to its position on the combined timeline,
        // used for the sources' start and end.
        val time = DurationHelper().apply { setVideoRanges(videoRangeList.data) }

        val elapsedTimeNs = SystemClock.elapsedRealtimeNanos() - startTime
        val elapsedTimeMs = TimeUnit.NANOSECONDS.toMillis(elapsedTimeNs)
        // A failed export still yields VideoInfo, with exportedVideoDurationMs of 0. Each source's
        // playFromMs and playToMs are converted to total-timeline positions using the range's
        // index.
        val videoInfo = VideoInfo(
            exportTaskDurationMs = elapsedTimeMs,
            exportedVideoDurationMs = result.getOrNull()?.durationMs ?: 0L,
            size = size,
            aspectRatio = aspectRatio.aspect,
            effects = effects,
            musicEffects = musicEffects,
            sources = videoRangeList.data.mapIndexed { secondaryVideoIndex, recordRange ->
                VideoInfo.VideoInfoRange(
                    title = recordRange.sourceUri.getTitle(context),
                    type = recordRange.infoSourceType().name.lowercase(Locale.ENGLISH),
                    duration = recordRange.durationMs,
                    startMs = time.getTotalPositionFromWindowPosition(
                        secondaryVideoIndex,
                        recordRange.playFromMs.toInt()
                    ),
                    endMs = time.getTotalPositionFromWindowPosition(
                        secondaryVideoIndex,
                        recordRange.playToMs.toInt()
                    )
                )
            }
        )
        // The export Result is passed through as is, so callers check success or failure
        // themselves.
        return ExportResultData(result, videoInfo)
    }

}
