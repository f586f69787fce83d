/*
 * Pages the trending sticker feed forwards only. It turns each integer key into a result offset
 * and stops when a response is empty.
 */
package ly.img.android.pesdk.giphy.feed

import androidx.paging.PagingSource
import androidx.paging.PagingState
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.giphy.network.GiphyEndpoints

class GiphyStickerPagingSource(
  private val giphyEndpoints: GiphyEndpoints,
  val key: String, val rating: String?, val language: String?,
) : PagingSource<Int, Data>() {
  /**
   * Returning null makes every refresh start again from the first page.
   */
  override fun getRefreshKey(state: PagingState<Int, Data>): Int? {
    return null
  }

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
    val position: Int = params.key ?: 0
    // Keys count pages of 20 items
    val pagingOffset = if (params.key != null) position * 20 else 0

    return try {
      val response =
        giphyEndpoints.getTrendingStickerFeed(pagingOffset, params.loadSize, rating, language, key)

      val data = response.data
      val nextKey = if (data.isEmpty()) {
        null
      } else {
        // Keys advance by the number of 20-item pages just loaded. Key 0 with a load size of 60
        // gives offset 0 and next key 3, so the next request starts at offset 60.
        position + (params.loadSize / 20)
      }
      LoadResult.Page(
        data = data,
        prevKey = null,
        nextKey = nextKey,
      )
    } catch (ex: Exception) {
      LoadResult.Error(ex)
    }
  }
}
