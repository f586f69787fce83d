/*
 * Loads gallery media off the main thread, merges it into a master list of every known resource,
 * and publishes the part that belongs to the chosen album through LiveData. `loadMediaFromGallery`
 * drives the main path: load, then merge into `allGalleryResources`, then
 * `filterResourcesByAlbum`, then `validateResources`. Validation then writes each result back, one
 * resource at a time, through `updateInGlobalList` and `updateAfterValidation`. `recentAlbum`,
 * `lastMediaList` and the two jobs are shared between these steps. Starting a new load or
 * validation pass cancels the one still running.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ext.toImageResources
import com.fenriro.sdk.gallery.ext.toVideoResources
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class GalleryViewModel internal constructor(
    private val context: Context,
    private val galleryMediaLoader: GalleryMediaLoader,
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val galleryDispatcher: CoroutineDispatcher,
    private val imageValidator: MediaDataGalleryValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val vibrationManager: VibrationManager,
    private val previewHandler: PreviewHandler,
) : ViewModel() {

    companion object {
        /**
         * Initial chunk size; it does not go through the setter of `sizeOfValidationChunk`, so it
         * stays 16 until that property is assigned.
         */
        private const val SIZE_OF_DEFAULT_VALIDATION_CHUNK = 16
        private const val VIBRATION_DURATION_MS = 2L
    }

    /**
     * Album shown by the last emission that changed album. It is read before being reassigned, so
     * `isAlbumChanged` and the reload check compare against the previous album.
     */
    private var recentAlbum: Album? = null

    /**
     * `Empty` replaces a `Content` with an empty list, so observers can tell "nothing to show"
     * from a list without checking its size.
     */
    sealed class GalleryResult {
        object Empty : GalleryResult()
        data class Content(val isAlbumChanged: Boolean, val picturesList: List<GalleryResource>) :
            GalleryResult()
    }

    private val _galleryResources = MutableLiveData<GalleryResult>()

    val galleryResources: LiveData<GalleryResult> = _galleryResources

    // A list of all downloaded media for all albums
    var allGalleryResources: MutableList<GalleryResource> = mutableListOf()

    // A list with a difference between the [allGalleryResources] from previous state and the list
    // that was obtained after loading media resources for these albums.
    var removedGalleryResources: List<GalleryResource> = mutableListOf()
    /**
     * Kept so that a new validation pass can cancel the current one, including its child
     * validation coroutine.
     */
    private var validateResourcesJob: Job? = null
    /**
     * Kept so that a newer load request cancels an older load that has not finished.
     */
    private var gettingResourcesJob: Job? = null
    /**
     * Raw output of the last load; an equal list for the same album makes a reload skip the merge
     * entirely.
     */
    var lastMediaList: List<GalleryResource>? = null

    var sizeOfValidationChunk = SIZE_OF_DEFAULT_VALIDATION_CHUNK
        set(value) {
            // Stores twice the square of the assigned value, for example assigning 4 stores 32
            // resources per pass.
            field = value * value * 2
        }

    /**
     * Reads the value currently published; this is empty both for `Empty` and before the first
     * emission.
     */
    private val currentResources: List<GalleryResource>
        get() = when (val result = galleryResources.value) {
            is GalleryResult.Content -> result.picturesList
            else -> emptyList()
        }

    private fun filterResourcesByAlbum(album: Album) {
        // A parent album shows every known resource, while other albums match by title only.
        val filteredResources = if (album.isParent) {
            allGalleryResources.toList()
        } else {
            allGalleryResources.filter { it.album == album.title }
        }
        _galleryResources.value = if (filteredResources.isEmpty())
            GalleryResult.Empty
        else
            GalleryResult.Content(
                isAlbumChanged = recentAlbum != album,
                picturesList = filteredResources
            )
    }

    /**
     * Decodes only the bounds, not the pixels; -1 marks a stream `BitmapFactory` could not read,
     * which returns null so the caller falls back to stored dimensions.
     */
    private fun getMediaSize(resource: ImageGalleryResource): Size? {
        return context.obtainReadFileDescriptor(resource.sourceUri)?.use { pfd ->
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            BitmapFactory.decodeFileDescriptor(pfd.fileDescriptor, null, options)

            if (options.outHeight == -1 || options.outWidth == -1) {
                return@use null
            }
            // Opens a second descriptor just for EXIF; if that fails, `rotation` is null and no
            // swap happens.
            val rotation = context.obtainReadFileDescriptor(resource.sourceUri)?.use { pfd ->
                val exif = ExifInterface(pfd.fileDescriptor)
                exif.rotationDegrees
            }

            // A quarter-turn swaps the axes, for example a 4000x3000 image with rotation 90 gives
            // Size(3000, 4000).
            val (width, height) = if (rotation == 90 || rotation == 270) {
                options.outHeight to options.outWidth
            } else {
                options.outWidth to options.outHeight
            }

            Size(width, height)
        }
    }

    private fun getMediaSize(resource: VideoGalleryResource): Size? {
        // A zero width or height from the metadata counts as unknown and is replaced by the value
        // stored on the resource before the rotation swap.
        return FileMetadataRetriever.getForUri(context, resource.sourceUri)?.use { meta ->
            val rotation = meta.videoRotationDegrees
            val width = meta.width.takeIf { it != 0 } ?: resource.width
            val height = meta.height.takeIf { it != 0 } ?: resource.height
            if (rotation == 90 || rotation == 270) {
                Size(height, width)
            } else {
                Size(width, height)
            }
        }
    }

    /**
     * Runs in `viewModelScope`, so these jobs end when the ViewModel is cleared.
     */
    private fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        body: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch(context = context, block = body)

    /**
     * FEATURE_BACKGROUND reads the simple provider and converts the result, while the other modes
     * use the gallery loader.
     */
    private fun loadImages(mode: OpenGalleryMode) =
        when (mode) {
            OpenGalleryMode.NORMAL, OpenGalleryMode.AUTOCUT,
            OpenGalleryMode.ADD_TO_TRIMMER -> galleryMediaLoader.loadGalleryImages()

            OpenGalleryMode.FEATURE_BACKGROUND -> simpleMediaDataProvider.loadSimpleGalleryResources()
                .toImageResources()
        }

    /**
     * Same mode split as `loadImages`, but for video resources.
     */
    private fun loadVideos(mode: OpenGalleryMode) =
        when (mode) {
            OpenGalleryMode.NORMAL, OpenGalleryMode.AUTOCUT,
            OpenGalleryMode.ADD_TO_TRIMMER -> galleryMediaLoader.loadGalleryVideos()

            OpenGalleryMode.FEATURE_BACKGROUND -> simpleMediaDataProvider.loadSimpleGalleryResources()
                .toVideoResources()
        }

    /**
     * Replaces by `sourceUri` in the list currently shown; `isAlbumChanged` is always false
     * because validation never switches album.
     */
    private fun updateAfterValidation(resource: GalleryResource) {
        val updatedList = currentResources.map {
            if (it.sourceUri == resource.sourceUri)
                resource
            else
                it
        }
        _galleryResources.value = GalleryResult.Content(isAlbumChanged = false, picturesList = updatedList)
    }

    /**
     * If a reload has already removed the resource, the result is dropped from the master list.
     */
    private fun updateInGlobalList(resource: GalleryResource) {
        val index = allGalleryResources.indexOfFirst {
            it.sourceUri == resource.sourceUri
        }
        if (index >= 0) {
            allGalleryResources[index] = resource
        }
    }

    /**
     * Validates one resource after another on the caller's dispatcher and publishes each result as
     * soon as it is ready, not once at the end.
     */
    private suspend fun validate(resources: List<GalleryResource>) {
        resources.forEach { resource ->
            val updatedResource = when (resource) {
                is VideoGalleryResource -> {
                    val validationResult = videoValidator
                        .getValidationResult(resource.sourceUri)
                    resource.copy(validationResult = validationResult)
                }

                is ImageGalleryResource -> {
                    val validationResult = imageValidator
                        .getValidationResult(resource.sourceUri)
                    resource.copy(validationResult = validationResult)
                }

                else -> error("unknown gallery resource type")
            }
            // The master list and `setValue` are only touched on the main thread, since
            // `MutableLiveData.value` must be set there.
            withContext(Dispatchers.Main) {
                updateInGlobalList(updatedResource)
                updateAfterValidation(updatedResource)
            }
        }
    }

    /**
     * Any exception while reading the file is swallowed, and the size stored on the resource is
     * returned instead.
     */
    fun getMediaSize(resource: GalleryResource): Size {
        val result = when (resource) {
            is VideoGalleryResource -> runCatching {
                getMediaSize(resource)
            }.getOrNull()

            is ImageGalleryResource -> runCatching {
                getMediaSize(resource)
            }.getOrNull()

            else -> null
        }
        return result ?: Size(resource.width, resource.height)
    }

    fun isPreviewInProgress(): Boolean = previewHandler.isInProgress

    fun loadMediaFromGallery(
        mode: OpenGalleryMode,
        galleryMediaType: GalleryMediaType,
        selectedAlbum: Album,
    ) {
        // Only the latest request may publish; an older load is cancelled even if it is mid-read.
        gettingResourcesJob?.cancel()
        gettingResourcesJob = viewModelScope.launch {
            val mediaList = withContext(galleryDispatcher) {
                when (galleryMediaType) {
                    GalleryMediaType.VIDEO -> loadVideos(mode)
                    GalleryMediaType.IMAGE -> loadImages(mode)
                    else -> galleryMediaLoader.loadGalleryMediaData(galleryMediaType.mediaTypes)
                }
            }

            // The merge runs again when the loaded list differs or the album changed; otherwise
            // nothing is re-emitted.
            if (mediaList != lastMediaList || recentAlbum != selectedAlbum) {
                lastMediaList = mediaList
                // Get a list of resources that have been deleted from the gallery
                val mediaUris = mediaList.map { it.sourceUri }.toSet()
                // Resources that were known before but whose URI no longer appears in the loaded
                // list.
                removedGalleryResources = allGalleryResources.filter { res ->
                    res.sourceUri !in mediaUris
                }
                // Combine resources which were previously issued for validation
                // and new resources that were obtained from the gallery, without the deleted ones
                val mediaSet = mediaList.toSet()
                val allSet = allGalleryResources.toSet()
                val allUris = allGalleryResources.map { it.sourceUri }.toSet()
                // Existing entries are kept rather than swapped for fresh copies, so earlier
                // validation results survive; for example, known {A validated, B} and loaded {A,
                // C} give removed {B} and a master list of [C, A validated], with new items first.
                val newResources = mediaSet.filter { it.sourceUri !in allUris }
                allGalleryResources = (
                        newResources + allSet - removedGalleryResources
                        ).toMutableList()

                filterResourcesByAlbum(selectedAlbum)
                // Called after the emission so that `currentResources` already holds the new album
                // list.
                validateResources(null)
                recentAlbum = selectedAlbum
            }
        }
    }

    fun startPreview() {
        previewHandler.startPreview()
    }

    // Launch validation only for resources that are shown in the gallery
    fun validateResources(range: IntRange?) {
        // Cancelling the parent also cancels the `validate` child launched inside it.
        validateResourcesJob?.cancel()
        validateResourcesJob = launchCoroutine(
            CoroutineDispatcherProvider.IO
        ) {
            val galleryResources = currentResources
            val invalidatedResources =
                if (range != null && galleryResources.size > range.last) {
                    galleryResources.slice(range)
                        .filter { it.validationResult == null }
                } else {
                    galleryResources
                        .asSequence()
                        .filter {
                            it.validationResult == null
                        }
                        .take(sizeOfValidationChunk)
                        .toList()
                }

            if (invalidatedResources.isNotEmpty()) {
                // Child of the pass job, so the pass completes only after this validation
                // finishes.
                launch {
                    validate(invalidatedResources)
                }
            }
        }
        //start new validation when the previous one is finished
        if (range != null) {
            // After a normal finish (null cause), another pass runs without a range to validate
            // the next unvalidated chunk; that pass does not chain again, and a cancelled pass
            // does not chain at all.
            validateResourcesJob?.invokeOnCompletion {
                it ?: validateResources(null)
            }
        }
    }

    fun vibrate() {
        // Fixed, very short vibration of `VIBRATION_DURATION_MS`.
        vibrationManager.vibrate(VIBRATION_DURATION_MS)
    }
}
