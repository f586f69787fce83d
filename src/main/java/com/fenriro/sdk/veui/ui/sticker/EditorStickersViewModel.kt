/*
 * Loads stickers page by page for the sticker picker and publishes them as a list of
 * StickerStatus, with a trailing InProgress entry while a request runs. loadStickers either starts
 * a fresh search at offset 0 or appends a page. loadMoreStickers uses the scroll position and the
 * stored pagination to decide whether another page is due. Loading runs on the IO dispatcher, and
 * handleResult or handleFailure apply the outcome on the main thread, where isStickersLoading is
 * cleared.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.domain.Sticker
import com.fenriro.sdk.veui.domain.StickerBundle
import com.fenriro.sdk.veui.domain.StickerPaginationResult
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EditorStickersViewModel(
    private val stickerLoader: StickerLoader,
    private val taskDelayMs: Long
) : EditorBaseViewModel() {

    companion object {
        private const val RECYCLER_VIEW_VISIBLE_THRESHOLD = 10
    }

    val exceptionData = MutableLiveData<StickerLoadingException>()
    val stickersData = MutableLiveData<List<StickerStatus>>()
    /**
     * Metadata of the last page; it is null until the first page arrives, which keeps
     * loadMoreStickers from requesting anything.
     */
    private var stickersPagination: StickerPaginationResult? = null
    private var isStickersLoading: Boolean = false

    init {
        loadStickers()
    }

    fun loadMoreStickers(query: String = "", lastVisiblePosition: Int) {
        val loadedCount = stickersPagination?.run { offset + count } ?: 0
        val totalCount = stickersPagination?.totalCount ?: 0
        // Example: offset 20 and count 20 give loadedCount 40. With totalCount 100 and
        // lastVisiblePosition 31, 31 + 10 = 41 > 40, so the page at offset 40 is requested;
        // position 29 requests nothing.
        if (lastVisiblePosition + RECYCLER_VIEW_VISIBLE_THRESHOLD > loadedCount &&
            loadedCount < totalCount
        ) {
            loadStickers(query, loadedCount)
        }
    }

    fun loadStickers(query: String = "", offset: Int = 0) {
        if (offset == 0) {
            // A fresh load cancels the running children of viewModelScope and ignores the loading
            // flag; a page load is skipped while another request is in flight.
            viewModelScope.coroutineContext.cancelChildren()
        } else if (isStickersLoading) {
            return
        }
        isStickersLoading = true

        // A fresh load starts from an empty list, loading more keeps the current items
        val existing = if (offset == 0) {
            emptyList()
        } else {
            stickersData.value.orEmpty()
        }
        val progress = StickerStatus.InProgress
        // Keeps at most one progress entry, so the single minus in handleResult and handleFailure
        // clears it.
        if (!existing.contains(progress)) {
            stickersData.value = existing + progress
        }

        // Results are handled on the main thread, where a fresh load cancels this one, so a
        // cancelled load never touches the list.
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            try {
                val dataSet = stickerLoader.loadStickers(query, offset)
                withContext(CoroutineDispatcherProvider.main) { handleResult(dataSet) }
            } catch (e: StickerLoadingException) {
                delay(taskDelayMs)
                withContext(CoroutineDispatcherProvider.main) { handleFailure(e) }
            }
        }
    }

    private fun handleResult(dataSet: StickerBundle) {
        if (dataSet.stickers.isEmpty()) {
            // An empty page counts as a failure; handleFailure then reports LoadMore instead of
            // NotFound when stickers are already listed.
            return handleFailure(StickerLoadingException.NotFound)
        }

        stickersPagination = dataSet.pagination
        val excludeProgress = stickersData.value.orEmpty() - StickerStatus.InProgress
        val result = excludeProgress + dataSet.stickers.toSuccessResult()
        stickersData.value = result
        isStickersLoading = false
    }

    private fun handleFailure(e: StickerLoadingException) {
        val excludeProgress = stickersData.value.orEmpty() - StickerStatus.InProgress
        stickersData.value = excludeProgress
        val exception = if (excludeProgress.isNotEmpty()) {
            StickerLoadingException.LoadMore
        } else {
            e
        }
        // postValue delivers the exception on a later main-thread pass, after the list update
        // above.
        exceptionData.postValue(exception)
        isStickersLoading = false
    }

    private fun List<Sticker>.toSuccessResult() = map { StickerStatus.Success(it) }
}
