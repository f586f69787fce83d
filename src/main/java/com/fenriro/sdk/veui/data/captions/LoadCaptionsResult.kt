package com.fenriro.sdk.veui.data.captions

/**
 * Represents captions generation result: success when [LoadCaptionsResult.Success] or failure when all other subtypes.
 */
internal sealed class LoadCaptionsResult {

    /**
     * Successfully generated captions [response]
     */
    data class Success(val response: CaptionsApiResponse) : LoadCaptionsResult()

    /**
     * Indicates that no captions were found from transcription response
     */
    object NotFound : LoadCaptionsResult()

    /**
     * Result has no content
     */
    object NoContent : LoadCaptionsResult()

    /**
     * Failed because no internet connection
     */
    object NoInternetConnection : LoadCaptionsResult()

    /**
     * Generic failure: provides [error]
     */
    data class Failure(val error: Throwable) : LoadCaptionsResult()
}
