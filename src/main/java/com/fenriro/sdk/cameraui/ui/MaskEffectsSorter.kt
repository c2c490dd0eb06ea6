/*
 * Reorders each received effect list by a fixed list of mask names and publishes it to the given
 * LiveData.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder

internal class MaskEffectsSorter(
    private val masksData: MutableLiveData<List<CheckableArEffect>>,
    private val initialMasksOrder: List<String>
): (List<CheckableArEffect>) -> Unit {
    override fun invoke(list: List<CheckableArEffect>) {
        // Setting value directly requires the main thread.
        masksData.value = list.sortWithOrder(
            initialMasksOrder
        ) { maskOverlayEffect ->
            maskOverlayEffect.arEffect.name
        }
    }
}
