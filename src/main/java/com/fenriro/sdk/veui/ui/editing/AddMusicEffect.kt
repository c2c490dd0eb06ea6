/*
 * Passes the manager the given effects with the new music effect appended, then selects that
 * effect.
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.addMusicEffect(
    manager: TimelineManager,
    effects: List<TimedEffect>,
    result: EditorMusicEffect
) {
    manager.handleEffects(effects + result)
    // Runs after handleEffects, so the effect is already in the list when it is selected.
    manager.selectEffect(result)
}
