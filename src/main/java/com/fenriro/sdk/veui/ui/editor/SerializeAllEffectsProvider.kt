package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams

/**
 * Collects every editor effect into one snapshot for the session JSON; each call reads repository
 * state afresh.
 */
internal class SerializeAllEffectsProvider(private val viewModel: EditorViewModel) :
    Function0<SessionJsonSerializer.SerializedEditorEffects> {
    override fun invoke(): SessionJsonSerializer.SerializedEditorEffects {
        val helper = SessionJsonSerializerHelper
        val musicEffectsParams =
            helper.prepareMusicEffectsForSerialization(viewModel.effectsRepository.getMusicEffects())
        val objectEffects = viewModel.objectsEffectsData.value
        // Reuse the previously serialized object effects unless the counts match
        val objectEffectsParams =
            if (viewModel.serializedEffects?.objectEffects?.size != objectEffects?.size) {
                // When nothing was serialized before, this falls back to an empty list rather than
                // null.
                viewModel.serializedEffects?.objectEffects ?: listOf()
            } else {
                helper.prepareObjectEffectsForSerialization(
                    objectEffects ?: setOf(),
                    viewModel.sessionHelper
                )
            }
        val timedEffectParams =
            helper.prepareTimedEffectsForSerialization(viewModel.effectsRepository.getEffects())
        // Autocut entries come from a second getEffects() call and are stored apart from the timed
        // effects above.
        val autoCutEffectParams =
            SerializableAutoCutEffectsParams(helper.prepareTimedEffectForSerialization(viewModel.effectsRepository.getEffects().autocutStack))
        val colorEffectsParams =
            SerializableColorParams(viewModel.arEffectHandler.lastLutEffect.getName())
        val additionalAudioVolume =
            viewModel.effectsRepository.getAdditionalAudioVolume()
        val originalVideoVolume =
            viewModel.effectsRepository.getOriginalVideoVolume()
        return SessionJsonSerializer.SerializedEditorEffects(
            colorEffectsParams,
            originalVideoVolume,
            additionalAudioVolume,
            musicEffectsParams,
            objectEffectsParams,
            timedEffectParams,
            autoCutEffectParams
        )
    }
}
