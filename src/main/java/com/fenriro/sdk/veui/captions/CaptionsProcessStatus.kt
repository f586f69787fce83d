/*
 * Models the states of caption processing: idle, in progress with an optional code, success
 * carrying the captions, and several non-success outcomes.
 */
package com.fenriro.sdk.veui.captions

sealed class CaptionsProcessStatus{

    object Default: CaptionsProcessStatus()

    data class InProgress(val code: Int? = null): CaptionsProcessStatus()

    object NoSpeechRecognized: CaptionsProcessStatus()

    object NoInternetConnection: CaptionsProcessStatus()

    data class Success(val captions: List<CaptionsData>): CaptionsProcessStatus()

    object Failure: CaptionsProcessStatus()

    object Canceled: CaptionsProcessStatus()
}
