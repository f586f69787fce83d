/*
 * Loads pages of every playlist; each entry is a MusicCategory.
 */
package org.daldazo.vision.fenriro.music

import org.daldazo.vision.fenriro.paging.ListData
import org.daldazo.vision.fenriro.paging.ListPaging
import org.daldazo.vision.fenriro.paging.PageParams

/** All playlists. */
class PagingStore : ListPaging<Any>() {
    override suspend fun load(params: PageParams): ListData<Any> {
        val page = MusicApi.page("music/playlists", MusicCategory::class.java, params.page)
        // A null item list becomes an empty page. No liked state is seeded, because entries are
        // categories and not tracks.
        return ListData(ArrayList<Any>(page.items.orEmpty()), page.hasMore)
    }
}
