/*
 * Runs one export at a time as a coroutine after a license check: it requests a preview, then the
 * video export with live progress, then an analytics bundle, and finally copies the preview and a
 * JSON metadata file into exportDir. Each stage's outcome is pushed to observers through
 * resultData as Inactive, Progress, Success, Error or Stopped. On the success path the videos are
 * handed to publishManager, and notifications and analytics are updated. startExport and
 * stopExport share parentJob, so starting cancels any earlier run and stopping cancels the current
 * one before asking the provider to halt.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.export.utils.FileUtils
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Export flow that runs in the background; export work happens on scope, while resultData updates
 * are switched to the main dispatcher or posted.
 */
class BackgroundExportFlowManager(
    private val exportDataProvider: ExportDataProvider,
    private val exportSessionHelper: ExportSessionHelper = EmptyExportSessionHelper(),
    private val exportNotificationManager: ExportNotificationManager,
    private val exportDir: Uri,
    private val shouldClearSessionOnFinish: Boolean = false,
    private val publishManager: PublishManager,
    private val errorParser: ExportErrorParser,
    private val exportBundleProvider: ExportBundleProvider,
    private val eventConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : ExportFlowManager {

    /**
     * Job of the export in progress, or null before the first start; replaced on each startExport
     * and read by progress callbacks to drop late updates.
     */
    private var parentJob: Job? = null
    /**
     * Starts as Inactive so observers get a defined state before any export begins.
     */
    private val _resultData: MutableLiveData<ExportResult> = MutableLiveData(ExportResult.Inactive)
    private var scope: CoroutineScope = CoroutineScope(CoroutineDispatcherProvider.default)

    override val resultData: LiveData<ExportResult>
        get() = _resultData

    override val provideExportInBackground: Boolean = true

    /**
     * Assigns directly, so it must be called on the main thread.
     */
    override fun setInactive() {
        _resultData.value = ExportResult.Inactive
    }

    override fun startExport(exportTaskParams: ExportTaskParams) {
        // The whole export runs only if the license callback reports a valid license; otherwise
        // only an INVALID_LICENSE error is published.
        FenriroLicenseManager.getLicenseState { isLicenseValid ->
            if (isLicenseValid) {
                exportNotificationManager.showExportStartedNotification()
                // Cancels any earlier export so two runs never write to resultData at the same
                // time.
                parentJob?.cancel()
                parentJob = scope.launch {
                    val firstProgressValue = 0
                    withContext(CoroutineDispatcherProvider.main) {
                        // Switches to main so observers see an empty Progress before any preview
                        // or export work starts.
                        _resultData.value = ExportResult.Progress(Uri.EMPTY)
                    }
                    exportTaskParams.doOnStart?.invoke()
                    // Cleared after running so the start hook fires once, even if the same params
                    // are passed to startExport again.
                    exportTaskParams.doOnStart = null
                    val preview = exportDataProvider.requestPreviewAsync(exportTaskParams).await()
                    if (preview.isSuccess) {
                        val previewData = preview.getOrThrow()

                        // postValue is used because this runs on the background dispatcher.
                        _resultData.postValue(ExportResult.Progress(previewData.imageUri))

                        // Reports encoding progress while the export job is still running
                        val progressListener = object : ExportProgressListener {
                            // Progress state is kept inside the listener so that audio and
                            // percentage callbacks can each republish the latest combined value.
                            var currentProgress = firstProgressValue
                            var exportedAudioUri: Uri? = null

                            override fun onAudioEncoded(file: File?) {
                                // A null file clears the audio Uri rather than keeping an earlier
                                // one.
                                exportedAudioUri = file?.let { Uri.fromFile(it) }
                                notifyProgressResult()
                            }

                            override fun onProgressChanged(currentProgress: Int) {
                                this.currentProgress = currentProgress
                                notifyProgressResult()
                            }

                            private fun notifyProgressResult() {
                                // Skips updates once the job is cancelled, so a late encoder
                                // callback cannot overwrite the Stopped or Error state.
                                if (parentJob?.isActive == true) {
                                    scope.launch(CoroutineDispatcherProvider.main) {
                                        _resultData.value = ExportResult.Progress(
                                            previewData.imageUri,
                                            exportedAudioUri,
                                            currentProgress
                                        )
                                    }
                                }
                            }
                        }
                        // Each entry pairs a Result used to build the export outcome with info
                        // that feeds analytics and the bundle.
                        val exportResults =
                            exportDataProvider.requestExportAsync(exportTaskParams, progressListener).await()
                        val analyticsExportResult =
                            exportResults.map { it.info }


                        val bundle = exportBundleProvider.createBundleAsync(
                            inputData = exportTaskParams.additionalExportData,
                            videosInfo = analyticsExportResult
                        ).await()

                        val videosResults = exportResults.map {
                            it.result
                        }


                        // Becomes Failure if any video failed or none were produced; otherwise it
                        // becomes Success.
                        val exportTask = transformExport(
                            videoResult = videosResults,
                            exportBundle = bundle,
                            previewResult = previewData
                        )

                        if (exportTask is ExportFlowState.Failure) {
                            Log.e(
                                TAG,
                                "Could not complete export video or preview!",
                                exportTask.exportedTaskException
                            )
                            exportNotificationManager.showFailedExportExportNotification()
                            exportTask.run {
                                InternalSdkAnalytics.report(
                                    EditorInternalAnalyticsEvent.ExportFinished(
                                        info = analyticsExportResult,
                                        exportSuccess = false
                                    )
                                )
                            }
                            withContext(CoroutineDispatcherProvider.main) {
                                _resultData.value = ExportResult.Error(
                                    errorParser.parse(exportTask.exportedTaskException)
                                )
                            }
                            // Ends the coroutine so the failure is not also treated as a success
                            // below.
                            return@launch
                        }

                        // The ExportFinished event passed here is serialized into the metadata
                        // file, not reported.
                        val result = prepareExportResult(
                            exportTask as ExportFlowState.Success,
                            EditorInternalAnalyticsEvent.ExportFinished(
                                info = analyticsExportResult,
                                exportSuccess = true
                            )
                        )

                        // Publishing, the success notification and the optional session cleanup
                        // happen only when the preview copy and metadata write both succeeded.
                        if (result is ExportResult.Success) {
                            result.videoList.forEach { video ->
                                publishManager.publish(video)
                            }
                            exportNotificationManager.showSuccessfulExportNotification(result = result)

                            if (shouldClearSessionOnFinish) {
                                exportSessionHelper.cleanSessionData()
                            }
                        } else if (result is ExportResult.Error) {
                            exportNotificationManager.showFailedExportExportNotification()
                        } else {
                            Log.w(TAG, "Unhandled state - $result")
                        }

                        // Reports the final outcome; if prepareExportResult failed, exportSuccess
                        // is false even though every video was encoded.
                        InternalSdkAnalytics.report(
                            EditorInternalAnalyticsEvent.ExportFinished(
                                info = analyticsExportResult,
                                exportSuccess = result is ExportResult.Success
                            )
                        )

                        withContext(CoroutineDispatcherProvider.main) {
                            _resultData.value = result
                        }
                    } else {
                        withContext(CoroutineDispatcherProvider.main) {
                            _resultData.value = ExportResult.Error(ExportError.PREVIEW_ERROR)
                        }
                        // Cancels this job itself after the preview error, so later progress
                        // callbacks see it as inactive.
                        parentJob?.cancel()
                    }
                }
            } else {
                Log.w(
                    TAG,
                    "Your license has been revoked or expired. Please contact Northwind https://www.northwind.example/faq/kb-tickets/new"
                )
                _resultData.value = ExportResult.Error(ExportError.INVALID_LICENSE)
            }
        }
    }

    /**
     * Cancelling first stops the coroutine from publishing later results; Stopped is then posted,
     * so this can be called from any thread.
     */
    override fun stopExport(reason: ExportStopReason) {
        parentJob?.cancel()
        exportDataProvider.requestStopExport()
        _resultData.postValue(ExportResult.Stopped(reason))
    }

    private fun transformExport(
        videoResult: List<Result<ExportedVideo>>,
        exportBundle: Bundle,
        previewResult: Any
    ): ExportFlowState {
        // Example: results [success(a), failure(e)] yield Failure(e); an empty list yields Failure
        // with the fallback IllegalStateException.
        return if (videoResult.isEmpty() || videoResult.any { it.isFailure }) {
            val exception = videoResult.mapNotNull { it.exceptionOrNull() }
                .firstOrNull()
                ?: IllegalStateException("No exception in export video and preview tasks!")
            ExportFlowState.Failure(exception)
        } else {
            // Safe to unwrap here because the branch above already ruled out any failure.
            val videos: List<ExportedVideo> = videoResult.map { it.getOrThrow() }

            ExportFlowState.Success(
                videoList = videos,
                exportBundle = exportBundle,
                preview = previewResult as ExportedPreview
            )
        }
    }

    /**
     * Saves the preview and analytics metadata next to each other in exportDir and wraps them with
     * the videos into the final result.
     */
    private fun prepareExportResult(
        exportResult: ExportFlowState.Success,
        videoReportedEvent: EditorInternalAnalyticsEvent.ExportFinished
    ): ExportResult {
        Log.d(TAG, "Export video and preview finished successfully")
        // Any exception from file handling or JSON conversion becomes EXPORT_RESULT_ERROR instead
        // of crashing the export coroutine.
        return try {
            // toFile requires a file-scheme Uri; any other scheme throws and is caught below.
            val exportFile = exportDir.toFile()
            if (!exportFile.exists()) {
                exportFile.mkdirs()
            }

            // Fixed names mean each export overwrites the previous run's preview and metadata
            // files in the same directory.
            val metaDataFile = File(exportFile, "exported_meta.txt")
            val previewFile = File(exportFile, "exported_preview.png")

            ExportResult.Success(
                videoList = exportResult.videoList,
                preview = FileUtils.saveFile(
                    sourceUri = exportResult.preview.imageUri,
                    destFile = previewFile
                ),
                metaUri = FileUtils.writeStringToFile(
                    sourceFile = metaDataFile,
                    text = JSONObject(eventConverter.convert(videoReportedEvent)).toString()
                ),
                additionalExportData = exportResult.exportBundle
            )
        } catch (e: Exception) {
            Log.e(TAG, "Could not complete exporting!", e)
            ExportResult.Error(ExportError.EXPORT_RESULT_ERROR)
        }
    }

    companion object {
        private const val TAG = "ExportFlowManager"
    }
}
