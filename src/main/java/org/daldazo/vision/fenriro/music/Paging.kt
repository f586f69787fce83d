/*
 * Loads pages of the tracks in one category or playlist by asking the server with that category's
 * id.
 */
package org.daldazo.vision.fenriro.music

import org.daldazo.vision.fenriro.paging.ListData
import org.daldazo.vision.fenriro.paging.ListPaging
import org.daldazo.vision.fenriro.paging.PageParams

/** The tracks of one category or playlist. */
class Paging(val category: MusicCategory) : ListPaging<Any>() {
    override suspend fun load(params: PageParams): ListData<Any> =
        trackPage(MusicApi.page("music/category", MusicBean::class.java, params.page, "id" to category.id))
}
