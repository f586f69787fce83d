/*
 * Loads gallery resources from the provider, puts one Empty placeholder in front of them, and
 * tracks a single selected entry. After each change it posts the whole list as checkable
 * thumbnails through LiveData. Each public method takes the mutex and then switches to the
 * dispatcher, so changes to the shared list and selection run one at a time. select and
 * toggleSelection reuse the list built by the latest prepareResources call.
 */
package com.fenriro.sdk.cameraui.data

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holder for media selection process
 *
 */
internal class CheckableThumbsHolder(
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val dispatcher: CoroutineDispatcher,
) {
    private val mutex = Mutex()

    val checkableThumbs = MutableLiveData<List<CheckableSimpleGalleryResource>>()
    val lastChecked: SimpleGalleryResource?
        get() = lastSelectedThumb
    private var lastSelectedThumb: SimpleGalleryResource? = null
    private val galleryThumbs = mutableListOf<SimpleGalleryResource>()

    /**
     * One placeholder instance is kept, so the list head and lastSelectedThumb can both point to
     * the same object.
     */
    private val emptyThumb: Empty by lazy(LazyThreadSafetyMode.NONE) {
        Empty()
    }

    /**
     * Loads gallery resources and posts them as checkable thumbnails
     *
     */
    suspend fun prepareResources() {
        mutex.withLock {
            withContext(dispatcher) {
                val simpleGalleryResources = simpleMediaDataProvider.loadSimpleGalleryResources()
                // If the previous selection is missing from the newly loaded resources, the
                // selection falls back to the placeholder.
                if (lastSelectedThumb == null || !simpleGalleryResources.contains(lastSelectedThumb)) {
                    lastSelectedThumb = emptyThumb
                }
                galleryThumbs.clear()
                galleryThumbs.add(emptyThumb)
                galleryThumbs.addAll(simpleGalleryResources)
                postCheckableThumbs(galleryThumbs)
            }
        }
    }

    /**
     * Checked state is matched by sourceUri rather than by object identity, and only Empty entries
     * are marked uncheckable.
     */
    private fun mapToCheckableThumbs(galleryResources: List<SimpleGalleryResource>) =
        galleryResources.map { resource ->
            CheckableSimpleGalleryResource(
                data = resource,
                checked = resource.sourceUri == lastSelectedThumb?.sourceUri,
                uncheckable = resource is Empty
            )
        }

    private fun postCheckableThumbs(list: List<SimpleGalleryResource>) {
        // postValue delivers the list on the main thread later, so quick successive posts may
        // collapse into the last value.
        checkableThumbs.postValue(mapToCheckableThumbs(list))
    }

    /**
     * Select specified thumb
     *
     * @param resource thumb to select
     */
    suspend fun select(resource: SimpleGalleryResource) {
        mutex.withLock {
            withContext(dispatcher) {
                lastSelectedThumb = resource
                postCheckableThumbs(galleryThumbs)
            }
        }
    }

    /**
     * Toggles checked resource, if already selected - unselects it otherwise selects it
     *
     * @param resource resource to toggle
     */
    suspend fun toggleSelection(resource: SimpleGalleryResource) {
        mutex.withLock {
            withContext(dispatcher) {
                // With A selected, toggling A selects the placeholder and toggling B selects B.
                // Toggling the placeholder keeps it selected.
                lastSelectedThumb = if (lastSelectedThumb == resource && lastSelectedThumb != emptyThumb) {
                    emptyThumb
                } else {
                    resource
                }

                postCheckableThumbs(galleryThumbs)
            }
        }
    }
}
