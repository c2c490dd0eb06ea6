/*
 * Builds the trimmer action list in a fixed order, adding ADJUST_VOLUME only when hasPipAction is
 * true.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.domain.TrimmerAction

/**
 * Default implementation of [TrimmerActionsProvider]
 */
internal class DefaultTrimmerActionsProvider : TrimmerActionsProvider {
    override fun provide(hasPipAction: Boolean): List<TrimmerAction> = mutableListOf(
        TrimmerAction.ROTATE,
        TrimmerAction.SPLIT,
        TrimmerAction.TRIM,
        TrimmerAction.DELETE
    ).apply {
        if (hasPipAction) {
            // lastIndex is 3 here, so ADJUST_VOLUME goes to index 3 and DELETE moves to index 4,
            // staying last.
            add(lastIndex, TrimmerAction.ADJUST_VOLUME)
        }
    }
}
