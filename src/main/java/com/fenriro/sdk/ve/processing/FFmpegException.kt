package com.fenriro.sdk.ve.processing

/**
 * Call was unsuccessful.
 * @param errorMessage describing why the call failed.
 * @param errorCause the underlying error.
 */
class FFmpegException(errorMessage: String, errorCause: Throwable) :
    Exception(errorMessage, errorCause)
