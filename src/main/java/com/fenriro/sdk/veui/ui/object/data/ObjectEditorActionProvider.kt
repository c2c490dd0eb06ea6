/*
 * Declares the contract for producing the timeline editor actions offered for a given object
 * effect class and parameters.
 */
package com.fenriro.sdk.veui.ui.`object`.data

import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal interface ObjectEditorActionProvider {

    fun provide(
        effectType: Class<out ObjectEffect>,
        params: ActionProviderParams,
    ): List<ObjectEffectTimelineEditorAction>
}
