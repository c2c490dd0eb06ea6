package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.CheckableArEffect
import kotlin.jvm.internal.Ref
import unnamed.CheckableColorsHolder

private class CheckableColorsHandler(
    val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>>,
    val lastRestoredColor: Ref.ObjectRef<String?>,
    val model: EditorViewModel,
    val colorsHolder: CheckableColorsHolder<List<CheckableArEffect>>
) : (List<CheckableArEffect>) -> Unit {
    /**
     * The new list is stored first, so the update reads it together with the last restored color
     * in the shared ref.
     */
    override fun invoke(colors: List<CheckableArEffect>) {
        lastCheckableColors.element = colors
        EditorViewModel.colorEffectDataUpdate(
            lastCheckableColors,
            lastRestoredColor,
            model,
            colorsHolder
        )
    }
}
