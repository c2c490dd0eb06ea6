package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri

/**
 * Same mapping as the time list, tagged with type code 2001 instead.
 */
private fun visualEffectsAsync(viewModel: EditorViewModel): List<Effect> {
    val collection = viewModel.editorEffects.getVisual()
    val destination = ArrayList<Effect>(if (collection is Collection<*>)
        (collection as Collection<Any?>).size
    else
        10)
    // Name and icon are resolved from resources on every call.
    for (item in collection) {
        destination.add(Effect(viewModel.context.getString(item.getNameRes()),
            2001,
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
