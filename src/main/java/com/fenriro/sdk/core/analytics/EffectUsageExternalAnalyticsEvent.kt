/*
 * Builds an analytics event named by the caller, whose data object holds the effect name under
 * "name" and the screen name under "screen".
 */
package com.fenriro.sdk.core.analytics

import org.json.JSONObject as c

class EffectUsageExternalAnalyticsEvent(
    name: String,
    private val effectName: String,
    private val screenName: String
) : BaseExternalAnalyticsEventBuilder() {

    override val eventName: String = name

    override fun buildData(): c {
        return c().apply {
            put("name", effectName)
            put("screen", screenName)
        }
    }

}
