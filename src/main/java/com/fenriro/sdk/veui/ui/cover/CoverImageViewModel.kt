/*
 * Manages picking a cover image for an edited video: the cover is either a gallery image the user
 * picked or a screenshot of the current frame taken by a video player. setup binds a player to a
 * surface, setVideoPosition seeks it, and takeCover either publishes the picked image or asks the
 * player for a screenshot, whose result comes back through videoPlayerCallback. setThumbParams
 * starts a cached thumbnail collector, whose messages return through VideoThumbsMessageHandler to
 * handleVideoThumbsMeta and handleThumbnails. Both setup and setThumbParams do nothing until
 * exportParamsHolder has export task params, and releaseResources should run before the surface
 * goes away.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class CoverImageViewModel(
    private val context: Context,
    val editorConfig: EditorConfig,
    private val sessionHelper: EditorSessionHelper,
    private val exportParamsHolder: ExportParamsHolder,
    private val mediaDataGalleryValidator: MediaDataGalleryValidator,
    private val videoPlayerProvider: VideoPlayerProvider,
    val actionHandler: ActionHandler,
    private val thumbCollectorsCache: ThumbCollectorsCache
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    companion object {
        const val TAG = "CoverImageViewModel"
    }

    private var videoPlayer: VideoPlayer? = null

    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

    private var currentPositionMs: Long = 0

    private var isPhotoFromGallery = false

    private val _videoCoverData = MutableLiveData<Event<CoverDataState>>(Event(CoverDataState.Stopped))

    private val _externalPhotoData = MutableLiveData(CoverData(Uri.EMPTY))

    private val _thumbnailsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()

    private var thumbnailsStartIndices: Map<ParcelUuid, Int> = mapOf()

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails for lack of space, and a late collector
     * still gets the latest thumbnail list.
     */
    private val _thumbnailsBitmapData = MutableSharedFlow<List<Bitmap>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val thumbsCollectorMessageHandler = VideoThumbsMessageHandler(this)

    /**
     * postValue lets these updates arrive from a thread other than the main one.
     */
    private val videoPlayerCallback = object : VideoPlayer.Callback {
        override fun onScreenshotTaken(bmp: Bitmap) {
            // If saving the bitmap yields no Uri, the state still becomes Success, but with
            // Uri.EMPTY.
            sessionHelper.saveCoverPicture(bmp)?.let {
                _externalPhotoData.postValue(CoverData(it))
                _videoCoverData.postValue(Event(CoverDataState.Success(it)))
            } ?: run {
                _externalPhotoData.postValue(CoverData(Uri.EMPTY))
                _videoCoverData.postValue(Event(CoverDataState.Success(Uri.EMPTY)))
            }
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            Log.e(TAG, "Playback error: ${error.toString()}")
            _playbackError.postValue(Event(context.resources.getString(R.string.err_playback)))
        }
    }

    /**
     * Declared after the callback, but the callback reads it only when it fires, by which time it
     * is initialized.
     */
    private val _playbackError = MutableLiveData<Event<String>>()

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }

    fun clearSelectionOfExternalImage() {
        _externalPhotoData.value = CoverData(Uri.EMPTY)
        isPhotoFromGallery = false
    }

    fun getExternalPhotoData(): LiveData<CoverData> = _externalPhotoData

    fun getPlaybackError(): LiveData<Event<String>> = _playbackError

    fun getThumbnailsBitmapData(): SharedFlow<List<Bitmap>> = _thumbnailsBitmapData.asSharedFlow()

    fun getThumbnailsMetaData(): LiveData<ThumbCollectorThread.ResultVideoThumbsMeta> =
        _thumbnailsMetaData

    fun getVideoCoverData(): LiveData<Event<CoverDataState>> = _videoCoverData

    /**
     * The thumbnails of all ranges are flattened into one list, in the map's iteration order.
     */
    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Offsets are running sums of the thumbs counts of the preceding ranges; for example,
        // counts 3, 5 and 2 drop the last to give 3 and 5, which sum to 3 and 8, giving offsets 0,
        // 3 and 8.
        val offsets: List<Int> = listOf(0) + result.videoRangesThumbsMeta
            .dropLast(1)
            .map { it.thumbsCount }
            .runningReduce { acc, i -> acc + i }
        // Each range uuid is mapped to the index of its first thumbnail in the flattened list.
        thumbnailsStartIndices =
            (result.videoRangesThumbsMeta.map { it.uuid } zip offsets).toMap()

        _thumbnailsMetaData.value = result
    }

    fun isPhotoFromGallery(): Boolean = isPhotoFromGallery

    /**
     * Returns false only when the validator rejects the file; a null or empty Uri returns true and
     * leaves the state unchanged.
     */
    fun onExternalPhotoChosen(source: Uri?, contentResolver: ContentResolver): Boolean {
        if (source == null || source.isNullOrEmpty()) return true

        val validationResult = mediaDataGalleryValidator.getValidationResult(source)
        if (validationResult != MediaValidationResultType.VALID_FILE) return false

        isPhotoFromGallery = true
        // The picked image is copied into the cache directory, and that copy becomes the cover
        // Uri.
        val destinationUri = sessionHelper.saveExternalFile(
            uri = source,
            targetDir = context.cacheDir,
            contentResolver = contentResolver
        )
        _externalPhotoData.value = CoverData(destinationUri, true)

        return true
    }

    /**
     * Order matters: collection stops first, then the surface is detached before the player goes
     * back to the provider.
     */
    fun releaseResources(surfaceHolder: SurfaceHolder) {
        stopVideoThumbsThread()
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.let(videoPlayerProvider::releaseInstance)
        videoPlayer = null
    }

    /**
     * A gallery-picked image is kept; only a non-gallery cover is cleared, and the seek position
     * always resets to zero.
     */
    fun removeExternalPhoto() {
        if (!isPhotoFromGallery) {
            _externalPhotoData.value = CoverData(Uri.EMPTY)
        }
        currentPositionMs = 0L
    }

    fun setThumbParams(thumbsCount: Int) {
        val exportTaskParams = exportParamsHolder.exportTaskParams ?: return
        // Any running collection is stopped before a new request replaces the handler.
        stopVideoThumbsThread()

        val config = ThumbRequestParams.ThumbsConfig(0, 0, thumbsCount, Long.MAX_VALUE)
        // Each video range becomes one request entry with its own play window and rotation.
        val videoRangesRequestParams = exportTaskParams.videoRanges.data.map {
            ThumbRequestParams.ThumbVideoRequestParams(
                uuid = it.mediaId,
                uri = it.sourceUri,
                videoTimeRangeMs = it.playFromMs..it.playToMs,
                rotation = it.rotation,
            )
        }
        val thumbRequestParams = ThumbRequestParams(config, videoRangesRequestParams)

        // The collector comes from a cache keyed by TAG, so it is shared with other users of that
        // key.
        thumbsCollectorHandler = thumbCollectorsCache.getCollectorHandler(TAG, thumbsCollectorMessageHandler)
        thumbsCollectorHandler?.sendRequestParams(thumbRequestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    /**
     * The position is stored even without a player, so a later setup seeks to it; the seek takes
     * an Int.
     */
    fun setVideoPosition(currentPositionMs: Long) {
        this.currentPositionMs = currentPositionMs
        videoPlayer?.seekTo(currentPositionMs.toInt())
    }

    fun setup(surfaceHolder: SurfaceHolder) {
        val exportTaskParams = exportParamsHolder.exportTaskParams ?: return
        // An already prepared player is reused, so repeated calls keep its current state.
        if (videoPlayer?.isPrepared == true) return

        val instance = videoPlayerProvider.getInstance(exportTaskParams.coverFrameSize)
        // The instance is stored even when it is not prepared, so releaseResources still returns
        // it to the provider.
        videoPlayer = instance
        with(instance) {
            if (isPrepared) {
                this.enableObjectEffects(true)
                setCallback(videoPlayerCallback)
                setSurfaceHolder(surfaceHolder)
                setEffects(exportTaskParams.effects)
                setVideoRanges(exportTaskParams.videoRanges.data, 0)
                // Reapplies the stored position to the new player.
                setVideoPosition(currentPositionMs)
            } else {
                val errorMsg = context.resources.getString(R.string.err_editor_player_initializer)
                _playbackError.value = Event(errorMsg)
            }
        }
    }

    fun stopCoverProgress() {
        _videoCoverData.value = Event(CoverDataState.Stopped)
    }

    /**
     * With a picked image, Success is published immediately; with no player, Failed; otherwise
     * Progress, and the final state comes from onScreenshotTaken.
     */
    fun takeCover() {
        val coverData = getExternalPhotoData().value ?: CoverData(Uri.EMPTY)
        if (coverData.uri != Uri.EMPTY) {
            _videoCoverData.value = Event(CoverDataState.Success(coverData.uri))
            _externalPhotoData.value = coverData
        } else {
            if (videoPlayer == null) {
                _videoCoverData.value = Event(CoverDataState.Failed)
            } else {
                _videoCoverData.value = Event(CoverDataState.Progress)
                videoPlayer?.takeScreenshot()
            }
        }
    }

    /**
     * isFromGallery is true only for images chosen through onExternalPhotoChosen.
     */
    data class CoverData(
        val uri: Uri,
        val isFromGallery: Boolean = false
    )
}
