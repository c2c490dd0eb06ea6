/*
 * Pairs an editor action with whether its button can be used.
 */
package com.fenriro.sdk.veui.domain

data class TimelineEffectEditorActionButton(
    val action: TimelineEffectEditorAction,
    val isEnabled: Boolean,
)
