/*
 * Builds the event's JSON, turns it into a string, logs it at debug level and passes that same
 * string to the receiver.
 */
package com.fenriro.sdk.core.analytics

import android.util.Log

/**
 * Dispatcher that sends [ExternalAnalyticsEventBuilder] into [ExternalSdkAnalyticsReceiver]
 */
class ExternalSdkAnalyticsDispatcher(private val receiver: ExternalSdkAnalyticsReceiver) {

    fun dispatch(eventBuilder: ExternalAnalyticsEventBuilder) {
        val eventJson = eventBuilder.build().toString()

        Log.d("ExternalSdkAnalytics", "Dispatch external event = $eventJson")

        receiver.onSdkEventReceived(eventJson)
    }

}
