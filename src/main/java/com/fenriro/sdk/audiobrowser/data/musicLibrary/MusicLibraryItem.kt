package com.fenriro.sdk.audiobrowser.data.musicLibrary

/**
 * Model that represents single item in music library
 * @param title is a name of item
 * @param coverUrl is a url of item cover
 */
data class MusicLibraryItem(
    val title: String,
    val coverUrl: String,
)
