/*
 * Runs one export at a time: after a license check it requests a preview, then the video export,
 * then an extra-data bundle, and turns the outcome into an ExportResult published through
 * resultData. Each startExport cancels the previous run's job before launching a new one, and
 * stopExport cancels that job and asks the provider to stop. Progress callbacks from the export
 * listener are forwarded to the main dispatcher only while the job is active. On success, the
 * preview image and a JSON metadata file are written into exportDir, each video is published, and
 * session data may be cleared.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.net.toFile
import androidx.core.net.toUri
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
 * Runs video-and-preview export in the foreground and publishes its state to [resultData].
 *
 * Background export is not provided: [provideExportInBackground] is always false.
 */
class ForegroundExportFlowManager(
    private val exportDataProvider: ExportDataProvider,
    private val exportSessionHelper: ExportSessionHelper = EmptyExportSessionHelper(),
    private val exportDir: Uri,
    val shouldClearSessionOnFinish: Boolean = false,
    private val publishManager: PublishManager,
    private val errorParser: ExportErrorParser,
    private val exportBundleProvider: ExportBundleProvider,
    private val eventConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : ExportFlowManager {

    override val provideExportInBackground = false
    /**
     * Starts as Inactive; the export coroutine switches to the main dispatcher before each
     * assignment, while stopExport uses postValue.
     */
    private val _resultData = MutableLiveData<ExportResult>(ExportResult.Inactive)
    override val resultData: LiveData<ExportResult>
        get() = _resultData
    /**
     * Holds the job of the current run, so a later start or stop can cancel it; it is replaced on
     * every start.
     */
    private var parentJob: Job? = null
    /**
     * Runs each export on the default dispatcher; only parentJob is cancelled, never the scope
     * itself.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.`default`)

    override fun startExport(exportTaskParams: ExportTaskParams) {
        // The invalid-license branch assigns value directly, so this callback must arrive on the
        // main thread.
        FenriroLicenseManager.getLicenseState { isLicenseValid ->
            if (!isLicenseValid) {
                Log.w(TAG, "Your license has been revoked or expired. Please contact Acme Video https://acmevideo.example/faq/kb-tickets/new")
                _resultData.value = ExportResult.Error(ExportError.INVALID_LICENSE)
                return@getLicenseState
            }

            // Cancelling first keeps an earlier run from writing results over the new one.
            parentJob?.cancel()
            parentJob = scope.launch {

                withContext(CoroutineDispatcherProvider.main) {
                    // Uri.EMPTY marks progress before any preview image exists.
                    _resultData.value = ExportResult.Progress(Uri.EMPTY)
                }
                exportTaskParams.doOnStart?.invoke()
                // Clearing the hook makes it one-shot, so reusing the same params for a later
                // export does not run it again.
                exportTaskParams.doOnStart = null

                // The preview must succeed before the video export is requested; on failure
                // nothing else is exported.
                val previewResult = exportDataProvider.requestPreviewAsync(exportTaskParams).await()
                if (previewResult.isFailure) {
                    withContext(CoroutineDispatcherProvider.main) {
                        _resultData.value = ExportResult.Error(ExportError.PREVIEW_ERROR)
                    }
                    parentJob?.cancel()
                    return@launch
                }
                val preview = previewResult.getOrThrow()
                withContext(CoroutineDispatcherProvider.main) {
                    _resultData.value = ExportResult.Progress(preview.imageUri)
                }

                // The listener keeps the latest audio Uri and percentage between callbacks, so
                // every emission carries both. For example, audio encoded after progress 40 emits
                // Progress(previewUri, audioUri, 40).
                val exportResults = exportDataProvider.requestExportAsync(exportTaskParams, object : ExportProgressListener {
                    var currentProgress = 0
                    var exportedAudioUri: Uri? = null

                    private fun notifyProgressResult() {
                        // Callbacks that arrive after cancellation are dropped instead of
                        // overwriting a Stopped or Error state.
                        if (parentJob?.isActive == true) {
                            scope.launch(CoroutineDispatcherProvider.main) {
                                _resultData.value =
                                    ExportResult.Progress(preview.imageUri, exportedAudioUri, currentProgress)
                            }
                        }
                    }

                    override fun onAudioEncoded(file: File?) {
                        exportedAudioUri = file?.toUri()
                        notifyProgressResult()
                    }

                    override fun onProgressChanged(currentProgress: Int) {
                        this.currentProgress = currentProgress
                        notifyProgressResult()
                    }
                }).await()

                // These infos feed both the bundle and the ExportFinished analytics event.
                val infos = exportResults.map { it.info }

                val exportBundle = exportBundleProvider.createBundleAsync(
                    exportTaskParams.additionalExportData,
                    infos
                ).await()

                val export = transformExport(exportResults.map { it.result }, exportBundle, previewResult)
                when (export) {
                    is ExportFlowState.Failure -> {
                        // The failure path reports analytics with success false before publishing
                        // the parsed error.
                        Log.e(TAG, "Could not complete export video or preview!", export.exportedTaskException)
                        InternalSdkAnalytics.report(
                            EditorInternalAnalyticsEvent.ExportFinished(infos, false)
                        )
                        withContext(CoroutineDispatcherProvider.main) {
                            _resultData.value = ExportResult.Error(errorParser.parse(export.exportedTaskException))
                        }
                    }
                    is ExportFlowState.Success -> {

                        // This can still yield an Error if writing the preview or metadata fails,
                        // hence the Success checks below.
                        val resultObject = prepareExportResult(
                            export,
                            EditorInternalAnalyticsEvent.ExportFinished(infos, true)
                        )

                        if (resultObject is ExportResult.Success) {
                            resultObject.videoList.forEach { video ->
                                publishManager.publish(video)
                            }
                        }

                        // Session data is cleared only when the flag is set and the files were
                        // written.
                        if (resultObject is ExportResult.Success && shouldClearSessionOnFinish) {
                            exportSessionHelper.cleanSessionData()
                        }
                        InternalSdkAnalytics.report(
                            EditorInternalAnalyticsEvent.ExportFinished(infos, resultObject is ExportResult.Success)
                        )
                        withContext(CoroutineDispatcherProvider.main) {
                            _resultData.value = resultObject
                        }
                    }
                }
            }
        }
    }

    /**
     * Stopped is posted even if no export is running.
     */
    override fun stopExport(reason: ExportStopReason) {
        parentJob?.cancel()
        exportDataProvider.requestStopExport()
        // postValue lets stopExport be called from any thread.
        _resultData.postValue(ExportResult.Stopped(reason))
    }

    override fun setInactive() {
        // Assigns value directly, so callers must be on the main thread.
        _resultData.value = ExportResult.Inactive
    }

    private fun transformExport(
        videoResult: List<Result<ExportedVideo>>,
        exportBundle: Bundle,
        previewResult: Result<ExportedPreview>
    ): ExportFlowState {
        // An empty list counts as failure. For example, [success, failure(e)] gives Failure(e),
        // and [] gives Failure(IllegalStateException). The caller has already returned on a failed
        // preview, so getOrThrow on it cannot throw here.
        return if (videoResult.isNotEmpty() && videoResult.all { it.isSuccess }) {
            ExportFlowState.Success(videoResult.map { it.getOrThrow() }, exportBundle, previewResult.getOrThrow())
        } else {
            val error = videoResult.mapNotNull { it.exceptionOrNull() }.firstOrNull()
                ?: IllegalStateException("No exception in export video and preview tasks!")
            ExportFlowState.Failure(error)
        }
    }

    /**
     * Writes the preview copy and a JSON dump of the analytics event, then wraps them with the
     * videos and bundle.
     */
    internal fun prepareExportResult(
        export: ExportFlowState.Success,
        exportToAnalyticsEvent: EditorInternalAnalyticsEvent.ExportFinished
    ): ExportResult {
        Log.d(TAG, "Export video and preview finished successfully")
        return try {
            // toFile throws for a Uri without the file scheme; the catch below turns that into
            // EXPORT_RESULT_ERROR.
            val exportDirFile = exportDir.toFile()
            if (!exportDirFile.exists()) {
                // The mkdirs result is ignored; a failure shows up when the files are written.
                exportDirFile.mkdirs()
            }
            // The names are fixed, so every successful export uses the same two paths in
            // exportDir.
            val metaData = File(exportDirFile, "exported_meta.txt")
            val previewFile = File(exportDirFile, "exported_preview.png")
            ExportResult.Success(
                export.videoList,
                FileUtils.saveFile(export.preview.imageUri, previewFile),
                FileUtils.writeStringToFile(
                    metaData,
                    JSONObject(
                        eventConverter.convert(
                            exportToAnalyticsEvent
                        )
                    ).toString()
                ),
                export.exportBundle
            )
        } catch (exception: Exception) {
            // Any exception from the directory, the copy, the conversion or the JSON becomes a
            // single generic error.
            Log.e(TAG, "Could not complete exporting!", exception)
            ExportResult.Error(ExportError.EXPORT_RESULT_ERROR)
        }
    }

    companion object {
        private const val TAG = "ExportFlowManager"
    }
}
