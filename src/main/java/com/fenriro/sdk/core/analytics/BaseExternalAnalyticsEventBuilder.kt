/*
 * Builds an analytics event as a JSON object whose "name" field comes from eventName and whose
 * "data" field comes from the subclass's buildData result.
 */
package com.fenriro.sdk.core.analytics

import org.json.JSONException
import org.json.JSONObject

/**
 * @suppress
 * @property eventName name of event
 */
abstract class BaseExternalAnalyticsEventBuilder : ExternalAnalyticsEventBuilder {

    abstract val eventName: String

    public override fun build(): JSONObject = JSONObject().apply {
        put("name", eventName)
        put("data", buildData())
    }

    @Throws(JSONException::class)
    abstract fun buildData(): JSONObject

}
