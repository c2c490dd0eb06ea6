/*
 * Callback that receives each external analytics event as a JSON string.
 */
package com.fenriro.sdk.core.analytics

/**
 * @suppress
 *
 */
interface ExternalSdkAnalyticsReceiver {
    fun onSdkEventReceived(data: String)
}
