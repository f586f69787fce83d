/*
 * Turns an ApiException into a TrackLoadingException by its code. The five licence codes are
 * matched first, then HTTP ranges. For example, 2 gives ApiLicenseNoAccess, 404 gives ClientError,
 * 503 gives ServerError, and 302 or 0 gives Unknown.
 */
package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.ApiException

/**
 * Maps the catalogue's licence error codes to their own messages, and any other HTTP status to a
 * client or server error.
 */
class MubertApiExceptionParser : ApiExceptionParser {

    override fun parse(exception: ApiException): TrackLoadingException = when (exception.code) {
        CODE_LICENSE_EXPIRED -> TrackLoadingException.ApiLicenseExpired()
        CODE_LICENSE_NO_ACCESS -> TrackLoadingException.ApiLicenseNoAccess()
        CODE_WRONG_API -> TrackLoadingException.ApiLicenseWrongApi()
        CODE_WRONG_KEY -> TrackLoadingException.ApiLicenseWrongKey()
        CODE_LICENSE_NOT_ACTIVE -> TrackLoadingException.ApiLicenseNotActive()
        in 400..499 -> TrackLoadingException.ClientError()
        in 500..599 -> TrackLoadingException.ServerError()
        else -> TrackLoadingException.Unknown()
    }

    /**
     * These codes lie below 400, so they never overlap the HTTP ranges in parse.
     */
    companion object {
        const val CODE_LICENSE_EXPIRED = 1
        const val CODE_LICENSE_NO_ACCESS = 2
        const val CODE_WRONG_API = 3
        const val CODE_WRONG_KEY = 4
        const val CODE_LICENSE_NOT_ACTIVE = 5
    }
}
