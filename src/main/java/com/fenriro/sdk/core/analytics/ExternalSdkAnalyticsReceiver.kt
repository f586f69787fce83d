package com.fenriro.sdk.core.analytics

/**
 * Interface that provides a callback to get event data from the SDK.
 */
interface ExternalSdkAnalyticsReceiver {

    /**
     * Called when data is available from the SDK.
     *
     * @param data The JSON string containing analytics event data.
     */
    fun onSdkEventReceived(data: String)

}
