package com.fenriro.sdk.core.license

/**
 * Sends one analytics event as a key and string value pair.
 */
interface AnalyticsSender {
    fun send(key: String, value: String)
}
