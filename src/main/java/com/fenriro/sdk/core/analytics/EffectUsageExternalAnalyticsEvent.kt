package com.fenriro.sdk.core.analytics

import org.json.JSONObject

/**
 * An effect (mask) was used: {"name": eventName, "data": {"effect": effectName, "screen": screen}}.
 */
class EffectUsageExternalAnalyticsEvent(
    override val eventName: String,
    private val effectName: String,
    private val screen: String
) : BaseExternalAnalyticsEventBuilder() {

    override fun buildData(): JSONObject = JSONObject().apply {
        put("effect", effectName)
        put("screen", screen)
    }
}
