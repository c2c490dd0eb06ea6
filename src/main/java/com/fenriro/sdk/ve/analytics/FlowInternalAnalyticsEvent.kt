/*
 * Analytics events for the editor flow; its one event carries the entry point the editor was
 * opened from.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.ve.domain.EntryPoint

sealed class FlowInternalAnalyticsEvent : InternalAnalyticsEvent {
    data class VideoEditorOpened(val entryPoint: EntryPoint) : FlowInternalAnalyticsEvent()
}
