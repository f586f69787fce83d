/*
 * Callback that receives any Throwable a voice recorder reports.
 */
package com.fenriro.sdk.veui.data

interface VoiceRecorderErrorListener {

    fun onError(error: Throwable)
}
