/*
 * Loads pages of the tracks that match one keyword, which is fixed for this instance.
 */
package org.daldazo.vision.fenriro.music

import org.daldazo.vision.fenriro.paging.ListData
import org.daldazo.vision.fenriro.paging.ListPaging
import org.daldazo.vision.fenriro.paging.PageParams

/** The tracks that match a search keyword. */
class SearchPagingStore(val keyword: String) : ListPaging<Any>() {
    override suspend fun load(params: PageParams): ListData<Any> =
        trackPage(MusicApi.page("music/search", MusicBean::class.java, params.page, "keyword" to keyword))
}
