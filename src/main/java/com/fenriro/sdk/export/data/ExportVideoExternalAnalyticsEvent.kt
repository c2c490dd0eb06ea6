package com.fenriro.sdk.export.data

import com.fenriro.sdk.core.analytics.BaseExternalAnalyticsEventBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * A video was exported: {"name": "export_video", "data": {"masks": [the masks used]}}.
 */
class ExportVideoExternalAnalyticsEvent(private val masks: List<String>) : BaseExternalAnalyticsEventBuilder() {

    override val eventName: String = "export_video"

    override fun buildData(): JSONObject = JSONObject().put("masks", JSONArray(masks))
}
