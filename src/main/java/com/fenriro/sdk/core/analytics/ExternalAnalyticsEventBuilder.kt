/*
 * Contract for producing one analytics event as a JSON object.
 */
package com.fenriro.sdk.core.analytics

import org.json.JSONObject as c

interface ExternalAnalyticsEventBuilder {

    fun build(): c
}
