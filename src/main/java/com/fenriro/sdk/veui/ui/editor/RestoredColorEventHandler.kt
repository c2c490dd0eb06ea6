package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.Event
import kotlin.jvm.internal.Ref
import unnamed.CheckableColorsHolder

/**
 * Shares both refs with CheckableColorsHandler, so a new restored color recomputes color effect
 * data together with the latest color list.
 */
private class RestoredColorEventHandler(
    val lastRestoredColor: Ref.ObjectRef<String?>,
    val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>>,
    val model: EditorViewModel,
    val colorsHolder: CheckableColorsHolder<List<CheckableArEffect>>
) : (Event<String>) -> Unit {
    override fun invoke(color: Event<String>) {
        lastRestoredColor.element = color.contentIfNotHandled
        EditorViewModel.colorEffectDataUpdate(
            lastCheckableColors,
            lastRestoredColor,
            model,
            colorsHolder
        )
    }
}
