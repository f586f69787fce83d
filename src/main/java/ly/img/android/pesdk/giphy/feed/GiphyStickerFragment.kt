/*
 * Shows a paged grid of Giphy stickers, sized by GiphySettings, and restarts the feed each time
 * the search text changes. onViewCreated sets up the grid and search field, then starts the first
 * feed. showFeed cancels the running collection job and launches a new one in the view lifecycle
 * scope, where a Pager builds either a trending or a search paging source. The search text is kept
 * in GiphySettings and written back into the field when the view is created.
 */
package ly.img.android.pesdk.giphy.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.giphy.network.ApiService
import ly.img.android.pesdk.giphy.network.GiphyAPI
import ly.img.android.pesdk.ui.activity.BrivaTixContext
import ly.img.android.pesdk.ui.giphy_sticker.R
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment

/**
 * The Giphy sticker category of the sticker panel: the trending stickers, or those the search
 * finds, page by page, with the key, rating and language of the GiphySettings.
 */
class GiphyStickerFragment : CustomStickersFragment() {

    /**
     * The collection of the current feed, kept so the next showFeed can cancel it.
     */
    private var feed: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.brivatix_fragment_giphy_sticker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val settings = (requireActivity() as BrivaTixContext).stateHandler.getSettingsModel(GiphySettings::class.java)
        // Throws IllegalArgumentException if no sticker listener was set before the view was
        // created.
        val adapter = GiphyStickerFeedAdapter(requireNotNull(stickerSelectedListener), settings.gridCellRatio)
        view.findViewById<RecyclerView>(R.id.grid)!!.also {
            it.layoutManager = GridLayoutManager(view.context, settings.gridColumnCount)
            it.adapter = adapter
        }
        view.findViewById<EditText>(R.id.search)!!.also {
            // The text is restored before the listener is attached, so restoring it doesn't start
            // a second feed.
            it.setText(settings.searchText)
            it.doAfterTextChanged { text ->
                settings.searchText = text?.toString() ?: ""
                showFeed(settings, adapter)
            }
        }
        showFeed(settings, adapter)
    }

    private fun showFeed(settings: GiphySettings, adapter: GiphyStickerFeedAdapter) {
        // A missing key is sent as an empty string.
        val key = settings.apiKey ?: ""
        val query = settings.searchText
        // Without this, the old and new flows would both submit pages to the one adapter.
        feed?.cancel()
        feed = viewLifecycleOwner.lifecycleScope.launch {
            // The factory can run again whenever the source is invalidated; key and query stay as
            // captured here, while rating and language are read anew on each run.
            Pager(PagingConfig(pageSize = ApiService.PAGINATION_LIMIT)) {
                // Blank text, empty or only whitespace, gives trending stickers; anything else
                // searches.
                if (query.isBlank()) GiphyStickerPagingSource(GiphyAPI.retrofitApiService, key, settings.rating, settings.language)
                else GiphyStickerSearchPagingSource(GiphyAPI.retrofitApiService, query, key, settings.rating, settings.language)
            }.flow.collectLatest { adapter.submitData(it) }
        }
    }
}
