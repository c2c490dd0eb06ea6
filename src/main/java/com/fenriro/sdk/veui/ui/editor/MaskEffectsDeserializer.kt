package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

/**
 * Helper class to restore serialized mask effects once the AR masks are loaded.
 */
internal class MaskEffectsDeserializer(
    private val viewModel: EditorViewModel
) : MediatorLiveData<Event<Unit>>() {
    private var effectsToRestore: List<SerializableEffectParams>? = null
    var isMasksLoaded = false

    init {
        // Listen mask effects loading state
        addSource(viewModel.arEffectHandler.arMasksData) {
            // Any emission of the masks data, even an empty one, counts as loaded.
            isMasksLoaded = true
            checkForCompletion()
        }
    }

    fun setEffects(effects: List<SerializableEffectParams>) {
        effectsToRestore = effects
        checkForCompletion()
    }

    internal fun checkForCompletion() {
        val localEffectsToRestore = effectsToRestore
        // Restoring needs both the masks loaded and the effects set, so whichever arrives second
        // triggers it.
        if (isMasksLoaded && localEffectsToRestore != null) {
            localEffectsToRestore.mapNotNull {
                viewModel.convertToTypedEffect(it as SerializableTimedEffectParams)
            }.also { maskEffects ->
                maskEffects.forEach { viewModel.actionEffectsHelper?.put(it.drawable, it.drawable.type) }
                viewModel.effectsRepository.addEffects(maskEffects)
            }
            // Observers get a one-shot Event even when no effect converts.
            value = Event(Unit)
        }
    }
}
