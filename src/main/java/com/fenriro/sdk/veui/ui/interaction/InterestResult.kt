package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.InterestData

/**
 * Result of obtaining interests: either the interests or the exception that occurred.
 */
internal sealed class InterestResult {
    /**
     * Interests were obtained successfully
     */
    data class Success(val interests: List<InterestData>) : InterestResult()

    /**
     * Obtaining interests failed with exception
     */
    data class Failure(val exception: Exception) : InterestResult()
}
