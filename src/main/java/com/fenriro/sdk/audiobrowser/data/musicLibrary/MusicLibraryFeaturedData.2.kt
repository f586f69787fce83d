package com.fenriro.sdk.audiobrowser.data.musicLibrary

/**
 * True for a null receiver or one whose isNotEmpty() returns false.
 */
internal fun MusicLibraryFeaturedData?.isNullOrEmpty() = !(this != null && this.isNotEmpty())
