/*
 * Holds a list of effects together with a scrollToFirst flag for whoever shows them.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.core.effects.Effect

data class EffectsData(val effects: List<Effect>, val scrollToFirst: Boolean)
