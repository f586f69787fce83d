/*
 * Backs the video creation screen: it turns gallery picks into video record ranges, starts and
 * stops export, and switches, creates and clears drafts and the editing session. An import runs in
 * one coroutine job. It classifies each Uri by MIME type, checks storage space, converts the items
 * in parallel and reports each state as an Event through videoImportProcess. An export hands the
 * shared exportTaskParams to exportFlowManager, whose results are mirrored into exportResultData.
 * The draft and session methods all act on the same shared state: the draftManager current draft,
 * its storage directories, cameraAudioTrackHolder, thumbCollectorsCache and videoPlayerProvider.
 * Content observers are registered in init and unregistered in onCleared.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IntRange
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.ExternalApiServiceInitializer
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.deleteIf
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.export.data.DefaultPublishManager
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportVideoExternalAnalyticsEvent
import com.fenriro.sdk.export.data.ForegroundExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.createVideoRecordRangeWithImageSource
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.ext.VideoEditorUtils
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.loading.VideoImportException
import com.fenriro.sdk.playback.VideoPlayerProvider
import kotlin.math.roundToInt
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import com.fenriro.sdk.veui.ui.EditorBaseViewModel

/**
 * videoValidator and imageValidator share a type, and processSelectedResources picks between them
 * by the detected resource type. publishManager is read only once, at construction, and is not
 * kept.
 */
internal class VideoCreationViewModel(
    private val context: Context,
    private val mediaContentObserver: MediaContentObserver,
    val editorConfig: EditorConfig,
    val coverProvider: CoverProvider,
    val exportParamsHolder: ExportParamsHolder,
    val musicEditorLauncher: MusicEditorLauncher,
    private val exportFlowManager: ExportFlowManager,
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val sdkCompatibilityDetector: SDKCompatibilityDetector,
    private val cameraAudioTrackHolder: AudioTrackHolder,
    private val videoValidator: MediaDataGalleryValidator,
    private val imageValidator: MediaDataGalleryValidator,
    publishManager: PublishManager,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val loadingDialogProvider: LoadingDialogProvider,
    val draftManager: DraftManager,
    val draftsContentProvider: ContentFeatureProvider<Draft, FragmentActivity>,
    val sessionManager: SessionManager,
    private val imageToVideoMaker: ImageToVideoMaker,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val externalDraftInterceptor: ExternalDraftInterceptor,
    private val captionsApiServiceInitializer: ExternalApiServiceInitializer,
    private val externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher,
    private val mediaContentProvider: ContentFeatureProvider<List<Uri>, FragmentActivity>
) : EditorBaseViewModel() {
    companion object {
        private const val TAG = "VideoCreationViewModel"
    }

    // Assigned once in init, from a mediator whose only source is exportFlowManager.resultData.
    val exportResultData: LiveData<ExportResult>
    // Read once at construction, so later changes inside exportFlowManager are not reflected here.
    val provideExportInBackground: Boolean = exportFlowManager.provideExportInBackground
    // True for any publish manager other than the DefaultPublishManager type.
    val shouldPublishVideo: Boolean = publishManager !is DefaultPublishManager

    // Background work posts into this with postValue, while cancelVideoImportProcess sets it
    // directly.
    private val _videoImportProcess = MutableLiveData<Event<VideoImportProcess>>()
    val videoImportProcess: LiveData<Event<VideoImportProcess>> = _videoImportProcess
    // Holds only the latest import, so that a new selection or a cancel can stop the one in
    // flight.
    private var videoImportJob: Job? = null
    // Keeps the last list passed to processSelectedResources, even when that import later fails or
    // is cancelled.
    private var _videoImportSources: List<Uri> = emptyList()
    val videoImportSources: List<Uri> get() = _videoImportSources

    init {
        // Paired with unregisterContentObservers in onCleared; the two calls happen once per
        // ViewModel lifetime.
        mediaContentObserver.registerContentObservers()

        exportResultData = MediatorLiveData<ExportResult>().nonNull().apply {
            // Every result emitted by the export manager is copied into this mediator's value.
            addSource(exportFlowManager.resultData) { exportResult ->
                value = exportResult
            }
        }
    }

    // Gathers the names of visual-stack entries whose drawable is a VisualMaskEffectDrawable with
    // a non-null name, in stack order, and skips every other entry.
    private fun dispatchExternalEvents(effects: Effects) {
        val filterList = ArrayList<String>()
        effects.visualStack
            .forEach {
                (it.drawable as? VisualMaskEffectDrawable)?.name?.also { filterName ->
                    filterList.add(filterName)
                }
            }
        // Sent even when no entry matched; in that case the event carries an empty list.
        externalSdkAnalyticsDispatcher.dispatch(ExportVideoExternalAnalyticsEvent(filterList))
    }

    override fun onCleared() {
        super.onCleared()
        mediaContentObserver.unregisterContentObservers()
    }

    fun saveEditorSession(videoRanges: List<VideoRecordRange>) {
        sessionHelper.saveEditorSession(videoRanges)
    }

    fun clearMovies() {
        sessionHelper.clearMovies()
    }

    fun stopExport(reason: ExportStopReason) = exportFlowManager.stopExport(reason)

    fun refreshExportFlow() {
        exportFlowManager.setInactive()
    }

    // Precondition: exportParamsHolder must already hold task params, or this throws
    // IllegalStateException before anything is changed.
    fun exportData(additionalExportData: Parcelable?) {
        val exportTaskParams = exportParamsHolder.exportTaskParams
            ?: throw IllegalStateException("Export params is null")
        // Mutates the shared params object itself, so the extra data and the doOnStart callback
        // stay attached to it after this call.
        exportTaskParams.additionalExportData = additionalExportData
        thumbCollectorsCache.clearCache()
        exportTaskParams.doOnStart = { videoPlayerProvider.clear(force = false) }
        exportFlowManager.startExport(exportTaskParams)
        // Analytics are sent after startExport has been called, using the effects carried by the
        // same params.
        dispatchExternalEvents(exportTaskParams.effects)
    }

    // Returns the launched Job; the interceptor runs on viewModelScope and is cancelled together
    // with the ViewModel.
    fun exportDraft(activity: VideoCreationActivity, draft: Draft) = viewModelScope.launch {
        externalDraftInterceptor.onDraftSaved(activity, draft)
    }

    fun processSelectedResources(uris: List<Uri>) {
        _videoImportSources = uris
        // Cancelling the previous job ensures that only the newest selection posts its final
        // state.
        videoImportJob?.cancel()
        // Receives any exception that escapes the job, including NoSpaceLeftException and failures
        // from the async children, and reports it as a failure that is not a cancellation.
        // Cancellation itself never reaches this handler.
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            _videoImportProcess.postValue(Event(VideoImportProcess.Failure(throwable, false)))
        }
        videoImportJob = viewModelScope.launch(CoroutineDispatcherProvider.IO + errorHandler) {
            // An unknown MIME type becomes an empty string before the lookup. Types other than
            // PICTURE and VIDEO later yield null and are dropped. Duplicate Uris share one map
            // key, but each occurrence in the list is still processed.
            val typesMap = uris.associateWith {
                val type = it.getMimeTypeByContentResolver(context) ?: ""
                SupportedMediaResourceType.findTypeByMimeType(mimeType = type)
            }
            // Progress is reported only when at least one picture is present, since pictures need
            // a slower conversion to video.
            val needShowLoadingMessage = typesMap.values.contains(SupportedMediaResourceType.PICTURE)
            if (needShowLoadingMessage) {
                _videoImportProcess.postValue(Event(VideoImportProcess.InProgress()))
            }

            val videoRanges =  coroutineScope {
                // Each picture counts the configured slideshow duration, and videos count zero.
                // For example, 3 pictures at 5000 ms each give 15000 ms.
                val totalImageDurationMs: Long = uris.sumOf { uri ->
                    when (typesMap.getValue(uri)) {
                        SupportedMediaResourceType.PICTURE -> {
                            editorConfig.slideShowSourceVideoDurationMs
                        }

                        else -> 0L
                    }
                }
                // The space check runs before any conversion starts, so a shortfall aborts the
                // whole import through the error handler.
                if (!sessionHelper.hasEnoughSpace(totalImageDurationMs)) {
                    throw NoSpaceLeftException()
                }

                // The counter is shared by all the parallel children, so it is atomic.
                val importedCounter = AtomicInteger(0)
                // Each Uri is converted in its own async, and awaitAll keeps the results in input
                // order. If one child throws, coroutineScope cancels its siblings and rethrows the
                // exception.
                uris.map { uri ->
                    async(CoroutineDispatcherProvider.IO) {
                        val type = typesMap.getValue(uri)
                        val videoRange = when (type) {
                            SupportedMediaResourceType.PICTURE -> {
                                // A picture that fails validation, or that imageToVideoMaker
                                // cannot convert and returns null for, yields null and is removed
                                // by filterNotNull.
                                val isImageValid = imageValidator.getValidationResult(uri) ==
                                    MediaValidationResultType.VALID_FILE
                                if (isImageValid) {
                                    imageToVideoMaker.createFromUri(uri)?.let { videoDetails ->
                                        createVideoRecordRangeWithImageSource(videoDetails, uri)
                                    }
                                } else {
                                    null
                                }
                            }

                            SupportedMediaResourceType.VIDEO -> {
                                val isVideoValid = videoValidator.getValidationResult(uri) ==
                                    MediaValidationResultType.VALID_FILE
                                if (isVideoValid) {
                                    VideoEditorUtils.createVideoRecordRange(
                                        uri,
                                        context,
                                        pipApplied = false,
                                        containsAudio = FileMetadataRetriever.getForUri(context, uri)?.use { it.hasAudio() } ?: true
                                    )
                                } else {
                                    null
                                }
                            }

                            else -> null
                        }
                        // Counts every Uri, including invalid and unsupported ones, so the
                        // progress reaches 100 once all children finish.
                        val importedCount = importedCounter.incrementAndGet()
                        if (needShowLoadingMessage) {
                            // Rounded percentage of finished items, for example 2 of 3 gives
                            // 66.67, which rounds to 67.
                            val progress = (importedCount.toFloat() / uris.size * 100).roundToInt()
                            _videoImportProcess.postValue(Event(VideoImportProcess.InProgress(progress)))
                        }
                        videoRange
                    }
                }.awaitAll()
            }.filterNotNull()
            val result = if (videoRanges.isNotEmpty()) {
                VideoImportProcess.Success(videoRangeList = VideoRangeList(videoRanges))
            } else {
                // When every item was dropped, the import fails with VideoImportException instead
                // of succeeding with an empty list.
                VideoImportProcess.Failure(VideoImportException(), false)
            }
            _videoImportProcess.postValue(Event(result))
        }
    }

    fun onCreate(extras: Bundle) {
        // The captions service is initialised only when the current license supports closed
        // captions.
        if(FenriroLicenseManager.getLicense().supportsClosedCaptions) {
            captionsApiServiceInitializer.initialize(extras)
        }
    }

    // Also stops a conversion that imageToVideoMaker already has running, which cancelling the job
    // alone may not halt.
    fun cancelVideoImportProcess(showMessage: Boolean) {
        videoImportJob?.cancel()
        imageToVideoMaker.cancelCreateVideo()
        // Set synchronously, so this must run on the main thread. showMessage becomes isCancelled,
        // and cause stays null.
        _videoImportProcess.value = Event(VideoImportProcess.Failure(isCancelled = showMessage))
    }

    // For each record it adds the source Uri, followed by its image source when one exists. For
    // example, two records where one came from an image give three Uris.
    fun getListOfMedias(listOfVideoRecords: List<VideoRecordRange>): List<Uri> {
        return arrayListOf<Uri>().apply {
            listOfVideoRecords.forEach { videoRecord ->
                add(videoRecord.sourceUri)
                videoRecord.imageSourceUri?.let {
                    add(it)
                }
            }
        }
    }

    // Returns true only for a successful result when the manager is a ForegroundExportFlowManager
    // whose shouldClearSessionOnFinish is set; every other case returns false.
    fun forceFinishAfterExport(result: ExportResult): Boolean {
        if (result is ExportResult.Success) {
            (exportFlowManager as? ForegroundExportFlowManager)?.apply {
                if(shouldClearSessionOnFinish) {
                    return true
                }
            }
        }
        return false
    }

    fun isDraftsMode(): Boolean {
        return sessionManager.isDraftsMode
    }

    val hasDrafts: Boolean
        get() = draftManager.allDrafts.value.minus(draftManager.current.value).isNotEmpty()

    fun clearThumbCollectorsCache() {
        thumbCollectorsCache.clearCache()
    }

    private fun loadLastSession(fromDraft: Boolean, resumeSession: Boolean) {
        sessionManager.loadLastSession(fromDraft, resumeSession)
    }

    fun resetEffectRepository() {
        effectsRepository.resetEffects()
        effectsRepository.resetVolumes()
    }

    fun prepareBeforeOpeningOfGallery() {
        // The old session files are cleared before the new draft is created and made current.
        clearCurrentSession(soundTrackDataToKeep = null)
        draftManager.setCurrentDraft(draftManager.addNewDraft())
    }

    /**
     * @param videos pre-defined Uris - video/photo with which Editor should be launched
     */
    fun preparePredefinedRecords(videos: Array<Uri>, entryPoint: EntryPoint): List<VideoRecordRange> {
        // Ranges are built before the session is cleared, and entries for which
        // createVideoRecordRange returns null are dropped.
        val videoRecordRanges = videos.mapNotNull { uri ->
            VideoEditorUtils.createVideoRecordRange(
                uri,
                context,
                pipApplied = false,
                containsAudio = FileMetadataRetriever.getForUri(context, uri)?.use { it.hasAudio() } ?: true
            )
        }
        clearCurrentSession(soundTrackDataToKeep = null)
        draftManager.setCurrentDraft(draftManager.addNewDraft())
        // Must come after clearCurrentSession, which resets the entry point to DEFAULT and would
        // otherwise overwrite this one.
        sessionManager.saveEntryPoint(entryPoint)
        return videoRecordRanges
    }

    fun setCurrentDraft(selectedDraft: Draft, resumeSession: Boolean) {
        // A draft whose directory no longer exists is ignored, and nothing is reset.
        if (!selectedDraft.dir.exists()) return

        videoPlayerProvider.clear(force = false)
        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()

        val currentDraft = draftManager.current.value
        // The current draft is deleted only when it has a parent and differs from the selection,
        // so reopening the same draft keeps it.
        if (currentDraft.parent != null) {
            if (!currentDraft.sameAs(selectedDraft)) {
                draftManager.delete(currentDraft)
            }
        }
        // Editing works on a copy of the selected draft rather than on the selected draft itself.
        val newDraft = draftManager.copy(selectedDraft)
        draftManager.setCurrentDraft(newDraft)
        updateSessionEntryPoint()
        // The session is loaded in drafts mode, with fromDraft set to true.
        loadLastSession(true, resumeSession)
    }

    fun handleMediaData(hostFragmentActivity: WeakReference<FragmentActivity>, intent: Intent, block: (List<Uri>) -> Unit) {
        mediaContentProvider.handleResult(hostFragmentActivity, intent, block)
    }

    fun clearCurrentSession(soundTrackDataToKeep: TrackData?) {
        val storage = draftManager.getStorageProvider()

        // Movie, camera and slideshow files are removed outright; only audio is handled
        // selectively.
        storage.moviesDir.deleteDir()
        // Keep only the audio file of the track that should survive the reset
        storage.audioDir.listFiles()?.deleteIf {
            // Every audio file is deleted except the one matching the kept track's local path.
            // When no track is given, the comparison is against null and every file is removed.
            it.path != soundTrackDataToKeep?.localUri?.path
        }
        storage.cameraDir.deleteDir()
        storage.slideshowDir.deleteDir()

        cameraAudioTrackHolder.audioTrack = null
        val current = draftManager.current.value
        if (current.parent != null) {
            // Detaches the current draft from its parent.
            draftManager.update(current.copy(parent = null))
        }
        thumbCollectorsCache.clearCache()

        videoPlayerProvider.clear(force = false)

        // Runs last, so every cleared session starts with the DEFAULT entry point until a caller
        // sets another one.
        sessionManager.saveEntryPoint(EntryPoint.DEFAULT)
    }

    sealed class DraftExportProcess {
        object Success : DraftExportProcess()
        object InProgress : DraftExportProcess()
        data class Failure(val cause: Throwable) : DraftExportProcess()
    }

    fun requestMediaContent(context: Context): ContentFeatureProvider.Result<List<Uri>>? {
        val mediaTypes = mutableListOf<MediaType>()
        // Media types are taken from the config flags, and either type may be left out.
        if (editorConfig.gallerySupportsVideo) mediaTypes.add(MediaType.Video)
        if (editorConfig.gallerySupportsImage) mediaTypes.add(MediaType.Image)

        val bundle = ProvideMediaContentContract.createBundle(
            OpenGalleryMode.NORMAL,
            mediaTypes,
            editorConfig.maxMediaSources,
            supportedFormats = SupportedMediaResourceType.VIDEO.supportedFormats
        )

        // May return null, as allowed by the provider's nullable result.
        return mediaContentProvider.requestContent(context, bundle)
    }


    sealed class VideoImportProcess {
        /**
         * Progress is a whole-number percentage from 0 to 100, and defaults to 0 when the import
         * has only just started.
         */
        data class InProgress(
            @IntRange(from = 0, to = 100)
            val progress: Int = 0,
        ) : VideoImportProcess()

        data class Success(val videoRangeList: VideoRangeList) : VideoImportProcess()
        /**
         * cause is null for a cancellation and set for an error. isCancelled comes from the
         * caller.
         */
        data class Failure(
            val cause: Throwable? = null,
            val isCancelled: Boolean
        ) : VideoImportProcess()
    }

    fun addCameraTrackToMusicEffects(videos: List<VideoDetails>, data: TrackData?) {
        sessionManager.addCameraTrackToMusicEffects(videos, data)
    }

    fun addTrimmedCameraTrackToMusicEffects(recordRanges: List<VideoRecordRange>, data: TrackData?) {
        sessionManager.addTrimmedCameraTrackToMusicEffects(recordRanges, data)
    }

    // Resets the in-memory effects, audio track, caches and player without deleting the storage
    // directories, unlike clearCurrentSession.
    fun discardLastSessionAndCreateNew() {
        viewModelScope.launch {
            effectsRepository.resetEffects()
            draftManager.resetPreviousDraft()
            cameraAudioTrackHolder.audioTrack = null

            thumbCollectorsCache.clearCache()
            videoPlayerProvider.clear(force = false)

            sessionManager.saveEntryPoint(EntryPoint.DEFAULT)
        }
    }

    fun supportsEditor() = sdkCompatibilityDetector.supportsEditor()
    // The license is read on every access, so the value can change between reads.
    val supportsPip: Boolean get() = FenriroLicenseManager.getLicense().supportsPip
    fun restoreSession(resumeSession: Boolean) {
        loadLastSession(false, resumeSession)
    }

    fun updateSessionEntryPoint() {
        viewModelScope.launch {
            sessionManager.updateEntryPoint()
        }
    }

    fun setActiveAudioTrack(trackData: TrackData?) {
        viewModelScope.launch {
            // Assigned inside a launched coroutine, so the change may not be visible to a
            // getRecentMusicTrack call made straight afterwards.
            cameraAudioTrackHolder.audioTrack = trackData
        }
    }

    fun getRecentMusicTrack() = cameraAudioTrackHolder.audioTrack

    fun onStop(viewState: VideoCreationActivity.ViewState) {
        // Stopping during import cancels it with showMessage false, so the posted Failure has
        // isCancelled false.
        if (viewState is VideoCreationActivity.ViewState.ImportVideo) {
            cancelVideoImportProcess(showMessage = false)
        }
    }
}
