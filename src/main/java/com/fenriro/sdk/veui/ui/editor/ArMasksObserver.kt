package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.veui.ui.EffectsData

class ArMasksObserver(
    private val arMasksData: LiveData<List<Effect>>,
    private val model: EditorViewModel,
) : Observer<List<Effect>> {

    /**
     * One-shot: the first list fixes the mask order, with local effects first, and later lists are
     * sorted by that title order.
     */
    override fun onChanged(value: List<Effect>) {
        arMasksData.removeObserver(this)
        val initialMasksOrder = value.sortedByDescending { it.isLocal }.map { it.title }
        // Only the first update from the added source asks to scroll to the first item.
        var scrollToFirst = true
        with(model) {
            effectsData.addSource(arEffectHandler.arMasksData) {
                effectsData.value = EffectsData(
                    list = it.sortWithOrder(initialMasksOrder) { effect -> effect.title },
                    scrollToFirst = scrollToFirst
                )
                scrollToFirst = false
            }
        }
    }
}
