/*
 * Reporter that only writes each event's string form to the debug log under the
 * SdkAnalyticsReporter tag; nothing is sent anywhere else.
 */
package com.fenriro.sdk.ve.flow.analytics

import android.util.Log
import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics

internal class LogInternalAnalyticsReporter : InternalSdkAnalytics.InternalAnalyticsReporter {
    companion object {
        private const val TAG = "SdkAnalyticsReporter"
    }

    override fun report(event: InternalAnalyticsEvent) {
        Log.d(TAG, "Report event: $event")
    }
}
