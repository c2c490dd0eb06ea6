package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri

/**
 * Builds time Effects just like the visual list, except for type code 2002.
 */
private fun timeEffectsAsync(viewModel: EditorViewModel): List<Effect> {
    val collection = viewModel.editorEffects.getTime()
    // Presize from the size when it is known (5 items give 5); otherwise start at 10.
    val destination = ArrayList<Effect>(if (collection is Collection<*>)
        (collection as Collection<Any?>).size
    else
        10)
    for (item in collection) {
        destination.add(Effect(
            viewModel.context.getString(item.getNameRes()),
            2002,
            null,
            null,
            buildResourceUri(viewModel.context, item.getIconRes()),
            item,
            item.getColorRes(),
            null,
            false))
    }
    return destination
}
