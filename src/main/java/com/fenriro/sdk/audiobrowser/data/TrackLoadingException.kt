/*
 * Models every failure of loading audio categories or tracks as one exception type that also
 * carries what to show the user: a drawable icon and a string message, both given as Android
 * resource ids. Each subtype is a data class whose constructor defaults pick the pair for that
 * case, so callers can throw or match a subtype and read its two ids straight from the instance.
 * Because the set is sealed, a `when` over it must cover every subtype.
 */
package com.fenriro.sdk.audiobrowser.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.audiobrowser.R

/**
 * Built on the no-argument Exception constructor, so message and cause are null and the two
 * resource ids are the only data carried. Since the subtypes are data classes, equality depends on
 * those ids alone; two default instances of one subtype compare equal.
 */
sealed class TrackLoadingException : Exception() {

    /**
     * Drawable id for the error icon. The subtypes' defaults use the empty-list icon for empty or
     * not-found results and the loading icon for license, network and unknown failures.
     * ConnectionError alone defaults this and the message to 0, which Android treats as no
     * resource, so code showing it has to pass real ids or handle 0.
     */
    abstract val iconResId: Int

    /**
     * String id for the user-facing text; annotating the getter lets lint check that overrides
     * hold string resources. EmptyLibrary and EmptyCategory default to the same string.
     */
    @get:StringRes
    abstract val messageResId: Int


    /**
     * Loaded empty list of audio categories
     */
    data class EmptyLibrary(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_empty_library,
    ) : TrackLoadingException()

    /**
     * API key expired
     */
    data class ApiLicenseExpired(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_expired,
    ) : TrackLoadingException()

    /**
     * Used API key doesn't have access
     */
    data class ApiLicenseNoAccess(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_access,
    ) : TrackLoadingException()

    /**
     * Wrong API version
     */
    data class ApiLicenseWrongApi(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_api_version,
    ) : TrackLoadingException()

    /**
     * API key is wrong
     */
    data class ApiLicenseWrongKey(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_wrong_key,
    ) : TrackLoadingException()

    /**
     * API license is not active
     */
    data class ApiLicenseNotActive(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_not_active,
    ) : TrackLoadingException()

    /**
     * Loaded empty list of audio categories
     */
    data class CategoriesNotFound(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_categories_not_found,
    ) : TrackLoadingException()

    /**
     * Loaded empty list of audio tracks inside category
     */
    data class EmptyCategory(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_empty_library,
    ) : TrackLoadingException()

    /**
     * Loaded empty list of audio tracks
     */
    data class TracksNotFound(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_tracks_not_found,
    ) : TrackLoadingException()

    /**
     * Unknown network error from client
     */
    data class ClientError(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_unknown_client,
    ) : TrackLoadingException()

    /**
     * Unknown network error from server
     */
    data class ServerError(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_unknown_server,
    ) : TrackLoadingException()

    /**
     * Connection error
     */
    data class ConnectionError(
        @DrawableRes override val iconResId: Int = 0,
        @StringRes override val messageResId: Int = 0,
    ) : TrackLoadingException()

    /**
     * Unknown exception
     */
    data class Unknown(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.track_loading_failed,
    ) : TrackLoadingException()
}
