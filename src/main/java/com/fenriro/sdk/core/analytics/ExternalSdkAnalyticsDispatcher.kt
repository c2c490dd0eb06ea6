package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.ext.SdkLogger

/**
 * @suppress
 * @property receiver the thing to receive events in external analytics format
 */
class ExternalSdkAnalyticsDispatcher(private val receiver: ExternalSdkAnalyticsReceiver) {
    fun dispatch(eventBuilder: ExternalAnalyticsEventBuilder) {
        // If build throws, the exception propagates and the receiver is not called.
        val result = eventBuilder.build().toString()

        SdkLogger.debug(TAG, "Dispatch external event = $result")

        // Called on the caller's thread, after the event is logged.
        receiver.onSdkEventReceived(result)
    }

    companion object {
        private const val TAG = "ExternalSdkAnalytics"
    }
}
