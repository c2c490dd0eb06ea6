/*
 * Reports internal analytics events only by writing them to the debug log and does not send them
 * anywhere.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger

class LogInternalAnalyticsReporter : InternalSdkAnalytics.InternalAnalyticsReporter {

    override fun report(event: InternalAnalyticsEvent) {
        // The logged text comes from the event's toString.
        SdkLogger.debug(TAG, "Report event: $event")
    }

    companion object {
        private const val TAG = "SdkAnalyticsReporter"
    }
}
