/*
 * Keeps a VideoTrimmerSession in step with the session params file. On creation and on each
 * updateCurrentSessionData call it reloads aspect, transitions and drafts mode from the file.
 * Aspect writes go to the file before being read back into the flow.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.data.SessionJsonSerializer

class VideoTrimmerSessionProvider(
    sessionParamsProvider: SessionParamsProvider,
    private val aspectsProvider: AspectsProvider
) : SessionProvider<VideoTrimmerSession>(sessionParamsProvider) {

    override val currentSession = VideoTrimmerSession(aspectsProvider.provide().default)

    init {
        updateCurrentSessionData()
    }

    private fun isDraftsMode(): Boolean {
        val entryPoint = SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile)
        return EntryPoint.fromString(entryPoint).isDrafts()
    }

    private fun updateAspectSettings() {
        // Falls back to the provider's default aspect when nothing can be read, which is the same
        // value the session starts with.
        currentSession.aspect.value =
            SessionJsonSerializer.deserializeAspect(sessionParamsFile) ?: aspectsProvider.provide().default
    }

    private fun updateMode() {
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    private fun updateTransitions() {
        currentSession.transitions.value =
            SessionJsonSerializer.deserializeTrimmerSession(sessionParamsFile)?.transitions
                ?: emptyList()
    }

    override fun updateCurrentSessionData() {
        updateAspectSettings()
        updateTransitions()
        updateMode()
    }

    /**
     * Only the aspect is reset; the transitions and drafts flows keep their current values until
     * the next updateCurrentSessionData.
     */
    override fun clearSession() {
        setAspectSettings(null)
    }

    fun setAspectSettings(aspect: AspectSettings?) {
        SessionJsonSerializer.serialize(sessionParamsFile, aspect)
        updateAspectSettings()
    }
}
