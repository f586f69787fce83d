/*
 * Backs a paged gallery screen: it loads albums off the main thread, validates them, tracks a
 * capped multi-selection and keeps a saved selection for each open mode. prepareMediaData fills
 * loadedAlbums and picks a default album. prepareAlbums then validates and publishes whatever
 * albums are loaded at that moment. Each selection change is published as a freshly numbered
 * SelectedGalleryResource list, and going over the cap emits a one-shot event that carries the
 * limit. initArgs sets the mode and cap that saving, restoring and the auto cut flag depend on;
 * until it runs, NORMAL mode and no cap apply.
 */
package com.fenriro.sdk.gallery.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class GalleryPagerViewModel(
    private val galleryMediaLoader: GalleryMediaLoader,
    private val previewHandler: PreviewHandler,
    private val mediaValidationWrapper: MediaDataGalleryValidationWrapper,
    private val featureDurationConfigProvider: FeatureDurationConfigProvider,
    private val autoCutConfigured: Boolean
) : ViewModel() {

    // Available albums and media items for gallery to display
    private val _albumsList = MutableLiveData<List<Album>>(emptyList())

    // Selected album value
    private val _selectedAlbum = MutableLiveData<Album>()

    // Selected items saved per gallery open mode
    private val selectedItemsMap = mutableMapOf<OpenGalleryMode, List<GalleryResource>>()

    // Holds list of selected items
    private val _selectedItems = mutableListOf<GalleryResource>()

    // Holds list of selected gallery resources to send out to the outside
    private val _selectionsData = MutableLiveData<List<SelectedGalleryResource>>()

    // Holds selection error data encapsulated with event
    private val _selectionErrorData = MutableLiveData<Event<Int>>()

    /**
     * Checked only when adding an item, so lowering it later does not trim a selection that
     * already exists.
     */
    private var maxItemsCount = Int.MAX_VALUE

    /**
     * Key into selectedItemsMap; saving, restoring and clearing all act on the entry for the
     * current mode.
     */
    private var openMode: OpenGalleryMode = OpenGalleryMode.NORMAL
    /**
     * Written on the main thread; prepareAlbums validates from a snapshot of this list.
     */
    private val loadedAlbums = mutableListOf<Album>()
    /**
     * Stays false until initArgs runs.
     */
    var isAutoCutSupported = false
        private set

    /**
     * Work runs in viewModelScope, so it is cancelled when the ViewModel is cleared; context only
     * adds to it, for example a dispatcher.
     */
    private inline fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        crossinline block: suspend CoroutineScope.() -> Unit
    ): Job =
        viewModelScope.launch(context = context) { block() }

    /**
     * Numbers items by position from 1, so [a, b] becomes (a,1),(b,2); after a is removed, b is
     * renumbered 1.
     */
    private fun List<GalleryResource>.toSelectedResources(): List<SelectedGalleryResource> =
        mapIndexed { index, galleryResource ->
            SelectedGalleryResource(galleryResource, index + 1)
        }

    val albumsList: LiveData<List<Album>>
        get() = _albumsList

    val selectedAlbum: LiveData<Album>
        get() = _selectedAlbum

    /**
     * Returns the backing mutable list itself, so later changes show through this view.
     */
    val selectedItems: List<GalleryResource>
        get() = _selectedItems

    val selectionsData: LiveData<List<SelectedGalleryResource>>
        get() = _selectionsData

    val selectionErrorData: LiveData<Event<Int>>
        get() = _selectionErrorData

    /**
     * Integer division truncates the millisecond limit, so 90500 becomes 90.
     */
    val maxVideoDurationInSeconds: Long
        get() = featureDurationConfigProvider.maxTotalVideoDuration / 1000

    /**
     * Marks the given album as selected
     */
    fun setAlbumSelected(selectedAlbum: Album) {
        this._selectedAlbum.value = selectedAlbum
    }

    /**
     * Start coroutines to prepare media data to be displayed on the gallery screen
     */
    fun prepareMediaData(parentAlbumTitle: String) {
        // Loads every media type on IO, with the albums holding the most items first.
        launchCoroutine(Dispatchers.IO) {
            val albums = galleryMediaLoader
                .loadAlbums(parentAlbumTitle, MediaType.values().toList())
                .sortedByDescending { it.itemsCount }

            withContext(Dispatchers.Main) {
                loadedAlbums.replaceWith(albums)
                // Keeps an album that is already chosen; otherwise picks the largest one, or null
                // if nothing loaded.
                _selectedAlbum.value = _selectedAlbum.value ?: albums.firstOrNull()
            }
        }
    }

    /**
     * Validates loaded albums that have no validation result yet and publishes the albums list
     */
    fun prepareAlbums() {
        launchCoroutine {
            // The snapshot lets the IO mapping avoid iterating a list that the main thread may
            // replace meanwhile.
            val current = loadedAlbums.toList()
            val updated = withContext(Dispatchers.IO) {
                current.map { album ->
                    if (album.validationResult == null) {
                        album.copy(validationResult = mediaValidationWrapper.validate(album.sourceUri))
                    } else {
                        album
                    }
                }
            }
            // Writes back only if no reload happened during validation and some result changed;
            // the validated list is published either way.
            if (loadedAlbums == current && current != updated) {
                loadedAlbums.replaceWith(updated)
            }

            _albumsList.value = updated
        }
    }

    /**
     * Selects the item if it is not selected yet, otherwise unselects it
     */
    fun updateSelection(item: GalleryResource) {
        // Membership uses equals, so an equal item toggles off the stored one.
        if (selectedItems.contains(item)) {
            _selectedItems.remove(item)
            _selectionsData.value = _selectedItems.toSelectedResources()

        } else {
            // prevent selecting more items than allowed
            if (selectedItems.count() + 1 > maxItemsCount) {
                // With a cap of 3 and 3 selected, 4 > 3 emits Event(3) and leaves the selection
                // unchanged.
                _selectionErrorData.value = Event(maxItemsCount)
                return
            }

            _selectedItems.add(item)
            _selectionsData.value = _selectedItems.toSelectedResources()
        }
    }

    fun isPreviewInProgress(): Boolean = previewHandler.isInProgress

    fun autoCutValidateDuration(): Boolean {
        // One duration per clip, taken from its trimmed playFromMs to playToMs range.
        val videoDurations = selectedItems
            .filterIsInstance<VideoGalleryResource>()
            .map { it.playToMs - it.playFromMs }
        val imagesCount = selectedItems.count { it is ImageGalleryResource }
        return featureDurationConfigProvider.validateDuration(videoDurations, imagesCount)
    }

    fun restoreSelectedItems() {
        // Clearing first means a missing saved entry leaves the selection empty, which is still
        // published.
        _selectedItems.clear()

        selectedItemsMap[openMode]?.also {  _selectedItems.addAll(it) }
        _selectionsData.value = _selectedItems.toSelectedResources()
    }

    fun saveSelectedItems() {
        // Copies the list so later edits to _selectedItems do not change the saved entry.
        selectedItemsMap[openMode] = selectedItems.toList()
    }

    fun clearSelectedItems() {
        // Drops only the saved entry; the current selection and published data stay as they are.
        selectedItemsMap.remove(openMode)
    }

    fun clearSelections(galleryItems: List<GalleryResource>?) {
        // A null list clears everything; otherwise only the listed items are removed, and items
        // not selected are skipped.
        if (galleryItems == null) {
            _selectedItems.clear()
        } else {
            for (item in galleryItems) {
                if (_selectedItems.contains(item)) {
                    _selectedItems.remove(item)
                }
            }
        }
        _selectionsData.value = _selectedItems.toSelectedResources()
    }

    fun initArgs(mode: OpenGalleryMode, maxItemsCount: Int) {
        this.openMode = mode
        this.maxItemsCount = maxItemsCount

        // Reads the global license at call time; all three conditions must hold.
        isAutoCutSupported = FenriroLicenseManager.license.supportsAutoCut &&
            openMode == OpenGalleryMode.NORMAL && autoCutConfigured
    }

    fun isSelected(item: GalleryResource): Boolean =
        selectedItems.contains(item)
}
