/*
 * Extends the base converter. For ExportFinished it adds the deserialized camera effects to the
 * base fields, and for VideoEditorOpened it reports the lowercased entry point plus SDK info. Any
 * other event yields an empty map. super.convert always runs first, but its result is used only
 * for exports.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.license.buildEditorSdkInfo
import com.fenriro.sdk.ve.data.aspect.AspectsProvider

internal class FenriroAnalyticConverter(
    private val sessionSerializer: SessionSerializer,
    aspectsProvider: AspectsProvider
) : BaseInternalAnalyticsConverter(aspectsProvider) {

    companion object {
        private const val KEY_ENTRY_POINT = "entry_point"
        private const val KEY_CAMERA_EFFECTS = "camera_effects"
    }

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> {
        val coreEvents = super.convert(event)
        return when (event) {
            is EditorInternalAnalyticsEvent.ExportFinished -> {
                // coreEvents is on the right, so base fields win if a key clashes with camera
                // effects.
                mapOf(KEY_CAMERA_EFFECTS to sessionSerializer.deserializeCameraEffects().toSet()) + coreEvents
            }
            is FlowInternalAnalyticsEvent.VideoEditorOpened -> {
                mapOf(KEY_ENTRY_POINT to event.entryPoint.name.lowercase()) + buildEditorSdkInfo()
            }
            else -> {
                emptyMap()
            }
        }
    }

}
