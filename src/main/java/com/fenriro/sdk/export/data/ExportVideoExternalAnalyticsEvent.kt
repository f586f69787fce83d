package com.fenriro.sdk.export.data

import com.fenriro.sdk.core.analytics.BaseExternalAnalyticsEventBuilder
import org.json.JSONArray as JsonArray
import org.json.JSONObject as JsonObject

/**
 * Represents an external analytics event for exporting videos.
 *
 * @param masks The list of masks applied to the exported video.
 */
class ExportVideoExternalAnalyticsEvent(
    private val masks: List<String>
) : BaseExternalAnalyticsEventBuilder() {

    override val eventName: String = "export_video"

    override fun buildData(): JsonObject {
        return JsonObject().apply {
            // Always sends the "masks" key; an empty list yields an empty JSON array rather than
            // omitting it.
            put("masks", JsonArray(masks))
        }
    }
}
