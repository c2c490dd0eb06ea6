/*
 * Colors each picker swatch from its appearance params by resolving the background's color
 * resource ids against the swatch view's context.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.ui.AbstractColorPickerAdapter
import com.fenriro.sdk.veui.ui.widget.CheckableColorView
import androidx.core.content.ContextCompat

class EditorInteractionAppearanceAdapter(
    appearanceParams: List<InteractionOnVideoAppearanceParams>,
    countOnPage: Int,
) : AbstractColorPickerAdapter<InteractionOnVideoAppearanceParams>(appearanceParams, countOnPage) {

    override fun setupPickerAppearance(
        view: CheckableColorView,
        params: InteractionOnVideoAppearanceParams,
    ) {
        // The when covers both subtypes of the sealed Background, so adding a subtype needs a new
        // branch here; the branches read the matching ids from bgType.
        when (params.bgType) {
            is Background.Solid -> {
                // A solid background sets the single color property.
                view.color = ContextCompat.getColor(view.context, params.bgType.colorResId)
            }
            is Background.Gradient -> {
                // Gradient colors keep start-then-end order: the two resolved ARGB ints become a
                // two-element IntArray.
                val colors = listOf(
                    ContextCompat.getColor(view.context, params.bgType.startColorResId),
                    ContextCompat.getColor(view.context, params.bgType.endColorResId),
                ).toIntArray()
                view.colors = colors
            }
        }
    }
}
