/*
 * Sends selected internal SDK analytics events as JSON through the analytics sender. report maps
 * each event type to a key and drops events that have no key after logging a warning. For the
 * rest, the injected converter turns the event into a map, and JSONObject serializes it. Each send
 * also passes the license's collectVEAnalytics flag.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.AnalyticsSender
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent

import org.json.JSONObject

/**
 * Class to report analytics events to Fenriro Analytics.
 * @param sender - AnalyticsSender from sdk-core.
 * @param analyticConverter - [InternalSdkAnalytics.InternalAnalyticsEventConverter] to convert internal SDK analytics events to fenriro analytics events.
 */
class FenriroAnalyticsReporter(
    private val sender: AnalyticsSender,
    private val analyticConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : InternalSdkAnalytics.InternalAnalyticsReporter {
    override fun report(event: InternalAnalyticsEvent) {
        // Only ExportFinished and VideoEditorOpened events get a key; every other event returns
        // null and is skipped.
        val key = prepareKey(event)
        if (key.isNullOrEmpty()) {
            SdkLogger.warning(TAG, "Cannot report event = $event")
            return
        }
        SdkLogger.debug(TAG, "Report event = $event")
        // The value is built after the key check, so the converter never runs for skipped events.
        val value = prepareValue(event)
        sender.processEvent(
            FenriroLicenseManager.license.collectVEAnalytics,
            key,
            value
        )
    }

    private fun prepareKey(event: InternalAnalyticsEvent): String? = when (event) {
        is EditorInternalAnalyticsEvent.ExportFinished -> EVENT_EXPORT
        is FlowInternalAnalyticsEvent.VideoEditorOpened -> EVENT_PRESENT
        else -> null
    }

    private fun prepareValue(event: InternalAnalyticsEvent): String {
        val map: Map<String, Any?> = analyticConverter.convert(event)
        return JSONObject(map).toString()
    }

    companion object {
        private const val TAG = "VideoEditorReporter"
        private const val EVENT_PRESENT = "present"
        private const val EVENT_EXPORT = "export"
    }
}
