package org.daldazo.vision.fenriro.paging

/**
 * One or more loaded pages. The list is the one handed to the adapter, so an edit of it followed by
 * a notify call shows at once.
 */
class ListData<ITEM>(val items: MutableList<ITEM>, val hasMore: Boolean)
