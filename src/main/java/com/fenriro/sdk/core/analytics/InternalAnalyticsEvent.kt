package com.fenriro.sdk.core.analytics

/** An event the SDK reports about itself through InternalSdkAnalytics. */
interface InternalAnalyticsEvent
