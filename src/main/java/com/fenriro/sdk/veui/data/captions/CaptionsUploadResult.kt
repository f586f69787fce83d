package com.fenriro.sdk.veui.data.captions

/**
 * Only Success carries a location that can be passed on to transcribe. The other subtypes end the
 * flow.
 */
internal sealed class CaptionsUploadResult {
    object InternetConnectionError : CaptionsUploadResult()
    object NoSpeechRecognisedError : CaptionsUploadResult()

    /**
     * Indicates that upload is successfully finished
     * @param location Location of the uploaded file
     */
    data class Success(val location: String) : CaptionsUploadResult()
}
