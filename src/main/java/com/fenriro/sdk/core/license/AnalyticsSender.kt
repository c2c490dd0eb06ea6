/*
 * Sends one analytics event as a key and value, gated by a flag.
 */
package com.fenriro.sdk.core.license

interface AnalyticsSender {
    fun processEvent(productSupportAnalytics: Boolean, key: String, value: String)
}
