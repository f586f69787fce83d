package org.daldazo.vision.fenriro.music

import org.daldazo.vision.fenriro.paging.ListData
import org.daldazo.vision.fenriro.paging.ListPaging
import org.daldazo.vision.fenriro.paging.PageParams

/** The user's favorite tracks. addItem and removeItem edit the shown list and give the index. */
class MusicFavoritePaging : ListPaging<Any>() {
    override suspend fun load(params: PageParams): ListData<Any> =
        trackPage(MusicApi.page("music/favorites", MusicBean::class.java, params.page))

    /** Puts the track on top; -1 when nothing is loaded yet or it is already there. */
    fun addItem(music: MusicBean): Int {
        val items = loaded?.items ?: return -1
        if (items.any { (it as MusicBean).id == music.id }) return -1
        items.add(0, music)
        return 0
    }

    /** -1 when the track isn't in the list. */
    fun removeItem(music: MusicBean): Int {
        val items = loaded?.items ?: return -1
        val index = items.indexOfFirst { (it as MusicBean).id == music.id }
        if (index >= 0) items.removeAt(index)
        return index
    }
}

internal fun trackPage(page: MusicApi.Page<MusicBean>): ListData<Any> {
    val tracks = page.items.orEmpty()
    SelectionStore.seed(tracks)
    return ListData(ArrayList<Any>(tracks), page.hasMore)
}
