package com.fenriro.sdk.core.data

import android.os.Bundle

/**
 * The client token is passed as a Bundle, so its keys are agreed between caller and
 * implementation.
 */
interface ExternalApiServiceInitializer {
    /**
     * Initialize External API service.
     */
    fun initialize(clientTokenBundle: Bundle)
}
