package org.daldazo.vision.fenriro.paging

/** View types of the feed lists; the ordinal is the RecyclerView view type. */
enum class ItemType { TYPE_UNKNOWN, TYPE_NETWORK_STATE, TYPE_MUSIC, TYPE_MUSIC_PLAYLIST }
