package org.daldazo.vision.fenriro.paging

/** Which page to load, counted from 1. */
data class PageParams(val page: Int)
