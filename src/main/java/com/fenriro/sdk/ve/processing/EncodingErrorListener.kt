package com.fenriro.sdk.ve.processing

/**
 * Receive notification about video encoding error
 */
interface EncodingErrorListener {

    /**
     * Invoked with [throwable] when error in video encoding occurs.
     */
    fun onEncodingErrorOccurred(throwable: Throwable)
}
