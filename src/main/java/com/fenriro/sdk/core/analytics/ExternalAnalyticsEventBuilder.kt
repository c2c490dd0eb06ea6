/*
 * Contract for producing one analytics event as a JSON object.
 */
package com.fenriro.sdk.core.analytics

import org.json.JSONObject

/**
 * @suppress
 *
 */
interface ExternalAnalyticsEventBuilder {
    fun build(): JSONObject
}
