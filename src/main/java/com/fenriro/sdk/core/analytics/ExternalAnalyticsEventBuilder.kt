package com.fenriro.sdk.core.analytics

import kt.c

interface ExternalAnalyticsEventBuilder {

    /**
     * The dispatcher turns the result into text through toString.
     */
    fun build(): kt.c
}
