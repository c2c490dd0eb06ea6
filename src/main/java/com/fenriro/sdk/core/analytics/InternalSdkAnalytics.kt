/*
 * Keeps a process-wide list of analytics reporters and sends each reported event to all of them.
 * report launches a coroutine on the IO dispatcher, where ROOT_REPORTER walks the current list and
 * forwards the event to every entry. add, remove and clearReporters swap in a new list instead of
 * changing the old one, so a walk already in progress keeps its own snapshot.
 */
package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * @suppress
 *
 */
object InternalSdkAnalytics {
    fun InternalSdkReporter() : InternalAnalyticsReporter {
        return SdkReporter()
    }

    @Volatile
            private var reporters = mutableListOf<InternalAnalyticsReporter>()
    private val reportersMutex = Mutex()

    internal val ROOT_REPORTER: InternalAnalyticsReporter = object : InternalAnalyticsReporter {
        override fun report(event: InternalAnalyticsEvent) {
            // Should be executed on IO
            reporters.forEach { it.report(event) }
        }
    }

    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    suspend fun add(reporter: InternalAnalyticsReporter) {
        reportersMutex.withLock {
            // This is an identity check, because adding the root reporter would make its forEach
            // call itself without end.
            require(reporter !== ROOT_REPORTER) {
                "Cannot add reporter into itself."
            }

            synchronized(this) {
                reporters = (reporters + reporter).toMutableList()
            }
        }
    }

    fun clearReporters() {
        reporters = reporters.filter { it == ROOT_REPORTER }.toMutableList()
    }

    fun remove(reporter: InternalAnalyticsReporter) {
        synchronized(this) {
            reporters = (reporters - reporter).toMutableList()
        }
    }

    fun report(event: InternalAnalyticsEvent) {
        scope.launch {
            ROOT_REPORTER.report(event)
        }
    }

    interface InternalAnalyticsEventConverter {
        fun convert(event: InternalAnalyticsEvent): Map<String, Any?>
    }

    interface InternalAnalyticsReporter {
        fun report(event: InternalAnalyticsEvent)
    }

    /**
     * Hands the events of a component to the reporters registered here.
     */
    private class SdkReporter : InternalAnalyticsReporter {
        /**
         * Forwards to the asynchronous report, so the event reaches every registered reporter on
         * IO.
         */
        override fun report(event: InternalAnalyticsEvent) = InternalSdkAnalytics.report(event)
    }
}
