package com.fenriro.sdk.core.analytics

import org.json.JSONObject as c

/**
 * Base implementation of [ExternalAnalyticsEventBuilder]
 * using [c] for the event data construction
 */
abstract class BaseExternalAnalyticsEventBuilder : ExternalAnalyticsEventBuilder {

    abstract val eventName: String

    abstract fun buildData(): c

    /**
     * buildData runs on every build, and its result is nested under "data" beside the event name.
     */
    override fun build(): c {
        return c().apply {
            put(KEY_NAME, eventName)
            put(KEY_DATA, buildData())
        }
    }

    private companion object {
        const val KEY_NAME = "name"
        const val KEY_DATA = "data"
    }
}
