/*
 * Sends only export-finished and editor-opened events to an AnalyticsSender, keyed as "export" or
 * "present", with the converter's output serialized as a JSON string; any other event is logged as
 * a warning and dropped.
 */
package com.fenriro.sdk.ve.flow.analytics

import android.util.Log
import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.AnalyticsSender
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import org.json.JSONObject

internal class FenriroAnalyticsReporter(
    private val sender: AnalyticsSender,
    private val analyticConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : InternalSdkAnalytics.InternalAnalyticsReporter {

    companion object {
        private const val TAG = "FenriroReporter"
        private const val EVENT_EXPORT = "export"
        private const val EVENT_PRESENT = "present"
    }

    private fun prepareKey(event: InternalAnalyticsEvent): String? {
        return when (event) {
            is EditorInternalAnalyticsEvent.ExportFinished -> EVENT_EXPORT
            is FlowInternalAnalyticsEvent.VideoEditorOpened -> EVENT_PRESENT
            else -> null
        }
    }

    private fun prepareValue(event: InternalAnalyticsEvent): String {
        // The converter's result is passed to the JSONObject constructor and sent in its compact
        // string form.
        return JSONObject(analyticConverter.convert(event)).toString()
    }

    override fun report(event: InternalAnalyticsEvent) {
        val key = prepareKey(event)

        // This check runs before conversion, so unmatched events never reach the converter or the
        // sender.
        if (key.isNullOrEmpty()) {
            Log.w(TAG, "Unknown event = $event")
            return
        }

        val value = prepareValue(event)
        sender.send(key, value)
    }
}
