/*
 * Receiver that only logs each event's JSON string at debug level.
 */
package com.fenriro.sdk.core.analytics

import android.util.Log

object EmptyExternalSdkAnalyticsReceiver : ExternalSdkAnalyticsReceiver {
    override fun onSdkEventReceived(data: String) {
        Log.d("EmptyAnalyticsReceiver", "onEventReceived = $data")
    }
}
