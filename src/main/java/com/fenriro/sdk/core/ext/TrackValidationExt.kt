/*
 * Maps a track validation result to a localized error message, or to null when the track is
 * acceptable.
 */
package com.fenriro.sdk.core.ext

import android.content.Context
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.ui.R

fun TrackDataValidationResult.getDescription(context: Context): String?{
    val resource = when(this){
        TrackDataValidationResult.BROKEN_FILE -> R.string.track_validation_error_broken
        TrackDataValidationResult.WRONG_PATH -> R.string.track_validation_error_path
        TrackDataValidationResult.NETWORK_URL -> R.string.track_validation_error_network_uri
        TrackDataValidationResult.UNSUPPORTED_FORMAT -> R.string.track_validation_error_not_supported
        TrackDataValidationResult.MIN_DURATION -> R.string.track_validation_error_min_duration
        TrackDataValidationResult.ACCEPTABLE -> null
    }

    // Only ACCEPTABLE has no string resource, so it is the only case that returns null.
    return resource?.let { context.getString(it) }
}
