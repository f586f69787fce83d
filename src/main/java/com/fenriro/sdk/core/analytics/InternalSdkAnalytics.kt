/*
 * Fans internal analytics events out to registered reporters. Each report call launches a
 * coroutine on an IO scope, in which the private root reporter forwards the event to every
 * registered reporter in the order they were added. add serializes writers with a mutex and swaps
 * in a new, larger array, so a fan-out that is already running keeps the array it read. Events
 * reported before any add reach no reporter.
 */
package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object InternalSdkAnalytics {

    interface InternalAnalyticsReporter {
        fun report(event: InternalAnalyticsEvent)
    }

    fun interface InternalAnalyticsEventConverter {
        fun convert(event: InternalAnalyticsEvent): Map<String, Any?>
    }

    private val ROOT_REPORTER: InternalAnalyticsReporter = object : InternalAnalyticsReporter {
        override fun report(event: InternalAnalyticsEvent) {
            reporters.forEach { reporter -> reporter.report(event) }
        }
    }

    fun InternalSdkReporter(): InternalAnalyticsReporter = object : InternalAnalyticsReporter {

        override fun report(event: InternalAnalyticsEvent) {
            // Events are ignored by this reporter
        }
    }

    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    @Volatile
    private var reporters = arrayOf<InternalAnalyticsReporter>()
    private val reportersMutex = Mutex()

    suspend fun add(reporter: InternalAnalyticsReporter) {
        reportersMutex.withLock {
            // Adding the root would make it forward each event to itself without end.
            require(reporter != ROOT_REPORTER) { "Cannot add reporter into itself." }

            reporters += reporter
        }
    }

    fun report(event: InternalAnalyticsEvent) {
        scope.launch { ROOT_REPORTER.report(event) }
    }
}
