/*
 * Receiver that does nothing with each external analytics event except log the serialized string
 * at debug level.
 */
package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.ext.SdkLogger

/**
 * @suppress
 *
 */
object EmptyExternalSdkAnalyticsReceiver : ExternalSdkAnalyticsReceiver {
    override fun onSdkEventReceived(data: String) = SdkLogger.debug(TAG, "onEventReceived = $data")

    private const val TAG = "ExternalSdkAnalytics"
}
