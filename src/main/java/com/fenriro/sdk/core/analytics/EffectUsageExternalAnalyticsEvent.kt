package com.fenriro.sdk.core.analytics

import kt.c

class EffectUsageExternalAnalyticsEvent(
    name: String,
    private val effectName: String,
    private val screenName: String
) : BaseExternalAnalyticsEventBuilder() {

    override val eventName: String = name

    override fun buildData(): kt.c {
        return c().apply {
            // This "name" is the effect, nested under "data", so it doesn't clash with the outer
            // event name.
            put("name", effectName)
            put("screen", screenName)
        }
    }

}
