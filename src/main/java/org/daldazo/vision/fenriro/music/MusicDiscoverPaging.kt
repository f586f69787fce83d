/*
 * Loads one page of the discover feed as a mixed list: an optional PlaylistItem row followed by
 * MusicCategory entries. Each category's tracks seed their liked state in SelectionStore before
 * the list is returned.
 */
package org.daldazo.vision.fenriro.music

import org.daldazo.vision.fenriro.paging.ListData
import org.daldazo.vision.fenriro.paging.ListPaging
import org.daldazo.vision.fenriro.paging.PageParams

/** The discover feed: the playlists row first, then the categories with their first tracks. */
class MusicDiscoverPaging : ListPaging<Any>() {
    override suspend fun load(params: PageParams): ListData<Any> {
        // The page's items are parsed as categories, and its playlists come from the same
        // response.
        val page = MusicApi.page("music/discover", MusicCategory::class.java, params.page)
        val items = ArrayList<Any>()
        // The row is added only when the server sends at least one playlist. For example,
        // playlists [a, b] and categories [c1, c2] give [PlaylistItem([a, b]), c1, c2].
        page.playlists?.takeIf { it.isNotEmpty() }?.let { items.add(PlaylistItem(it)) }
        page.items?.let { categories ->
            categories.forEach { SelectionStore.seed(it.tracks) }
            items.addAll(categories)
        }
        // The list is typed Any because it holds both PlaylistItem and MusicCategory.
        return ListData(items, page.hasMore)
    }
}
