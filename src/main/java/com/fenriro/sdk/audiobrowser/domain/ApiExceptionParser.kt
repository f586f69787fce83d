package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException

/**
 * Turns an API error code and text into the loading error shown to the user.
 */
interface ApiExceptionParser {
    fun parse(exception: ApiException): TrackLoadingException
}
