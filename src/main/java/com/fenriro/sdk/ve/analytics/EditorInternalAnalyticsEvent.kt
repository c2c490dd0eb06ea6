/*
 * Defines the editor analytics events; ExportFinished carries per-video info and whether the
 * export succeeded.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.ve.data.VideoInfo

internal sealed class EditorInternalAnalyticsEvent : InternalAnalyticsEvent {
    data class ExportFinished(val info: List<VideoInfo>, val exportSuccess: Boolean) :
        EditorInternalAnalyticsEvent()
}
