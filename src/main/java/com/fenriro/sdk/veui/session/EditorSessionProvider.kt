/*
 * Keeps an EditorSession in step with the session params file obtained through the SessionProvider
 * base. Reads fill the session's flows from that file. Writes serialize to the file first and then
 * read it back, so the flows show what was stored rather than the argument passed in. Parent
 * effects come from a separate file and are kept only in memory.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializer.SerializedEditorEffects
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import java.io.File

internal class EditorSessionProvider(
    sessionParamsProvider: SessionParamsProvider
) : SessionProvider<EditorSession>(sessionParamsProvider) {
    override val currentSession: EditorSession = EditorSession()

    /**
     * This block runs after currentSession is assigned, because Kotlin initializes members in
     * declaration order; placing it above that property would touch a session that does not exist
     * yet.
     */
    init {
        updateCurrentSessionData()
    }

    private fun isDraftsMode(): Boolean {
        val entryPoint = SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile)
        return EntryPoint.fromString(entryPoint).isDrafts()
    }

    private fun updateEffects() {
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    private fun updateMode() {
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    fun getMusicEffects(): List<SerializableMusicEffectParams> =
        SessionJsonSerializer.deserializeMusicEffects(sessionParamsFile)

    fun setAllEffects(effects: SerializedEditorEffects) {
        SessionJsonSerializer.serializeEditorEffects(sessionParamsFile) { effects }
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    fun setMusicEffects(musicEffects: Iterable<SerializableMusicEffectParams>) {
        SessionJsonSerializer.serializeMusicEffects(sessionParamsFile, musicEffects)
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    override fun updateCurrentSessionData() {
        updateEffects()
        updateMode()
    }

    /**
     * Writes EMPTY_EFFECTS to the file and drops the in-memory parent effects. It then re-reads
     * both the effects and the drafts mode from the file.
     */
    override fun clearSession() {
        setAllEffects(EditorSession.EMPTY_EFFECTS)
        currentSession.parentEffects = null
        updateCurrentSessionData()
    }

    fun updateParentEffects(parentSessionParamsFile: File) {
        currentSession.parentEffects =
            SessionJsonSerializer.deserializeEditorEffects(parentSessionParamsFile)
    }

}
