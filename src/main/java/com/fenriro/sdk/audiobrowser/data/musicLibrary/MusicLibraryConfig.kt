package com.fenriro.sdk.audiobrowser.data.musicLibrary

/**
 * Describes config of the music library.
 *
 * @param authHeaderName string that describes name of authorization header, empty string by default
 * @param authHeaderValue string that describes value of authorization header, empty string by default
 * @param allTracksUrl the url to fetch all tracks
 * @param homeUrl the url to fetch music library home
 * @param collectionsUrl the url to fetch collections
 * @param genresUrl the url to fetch genres
 * @param collectionTracksUrl the url to fetch collection tracks
 * @param genreTracksUrl the url to fetch genre tracks
 * @param favoriteTracksUrl the url to fetch favorites tracks
 * @param addFavoriteTrackUrl the url to add item to favorites tracks
 * @param removeFavoriteTrackUrl the url to remove item from favorites tracks
 * @param recentTrackUrl the url to fetch recent tracks
 * @param searchTracksUrl the url to search tracks
 * @param tracksPerPage number of items requested per page, 20 by default
 */
data class MusicLibraryConfig(
    var authHeaderName: String = "",
    var authHeaderValue: String = "",
    val allTracksUrl: String = "",
    val homeUrl: String = "",
    val collectionsUrl: String = "",
    val genresUrl: String = "",
    val collectionTracksUrl: String = "",
    val genreTracksUrl: String = "",
    val favoriteTracksUrl: String = "",
    val addFavoriteTrackUrl: String = "",
    val removeFavoriteTrackUrl: String = "",
    val recentTrackUrl: String = "",
    val searchTracksUrl: String = "",
    val tracksPerPage: Int = 20
) {

    /**
     * @return `true` if user can mark as favorite
     */
    val isFavoritesEnabled: Boolean
        get() = authHeaderValue.isNotBlank() && favoriteTracksUrl.isNotBlank()
                && addFavoriteTrackUrl.isNotBlank() && removeFavoriteTrackUrl.isNotBlank()

    /**
     * @return `true` if home and categories are available
     */
    val isMusicLibraryAvailable: Boolean
        get() = homeUrl.isNotBlank() && allTracksUrl.isNotBlank()

    /**
     * @return `true` if search functionality can be called
     */
    val isSearchEnabled: Boolean
        get() = searchTracksUrl.isNotBlank()

    /**
     * @return `true` if recent items should be displayed
     */
    val isRecentEnabled: Boolean
        get() = authHeaderValue.isNotBlank() && recentTrackUrl.isNotBlank()
}
