/*
 * Holds the LUT effects of one type id and the selected one, publishing both through LiveData.
 * submitLutsEffects rebuilds the list behind a leading no-effect entry. The selection methods
 * change lastLutEffect, and toggle and reset then call postCheckableLuts to push a checkable list
 * and an applied flag. Analytics events go to the injected dispatcher.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.analytics.EffectUsageExternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder

open class BaseArEffectHandler(
    val context: Context,
    val lutEffectTypeId: Int,
    val colorFilterOrderProvider: OrderProvider,
    private val externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher
) {
    val luts: MutableList<ArEffect> = mutableListOf()

    /**
     * Stands for no effect; isLutEffectApplied and mapToCheckableList compare against it with ==.
     */
    val normalLutEffect: ArEffect by lazy { ArEffect(typeId = lutEffectTypeId) }
    var lastLutEffect: ArEffect = normalLutEffect
        private set

    val checkableLutsData = MutableLiveData<List<CheckableArEffect>>()
    val lutEffectAppliedData = MutableLiveData<Boolean>()

    fun prepare() {
        lastLutEffect = normalLutEffect
    }

    fun submitLutsEffects(effectsList: List<ArEffect>) {
        // Each call replaces the list. lastLutEffect is kept, so a selection missing from the new
        // list ends up shown unchecked.
        luts.clear()
        // add no effect
        luts.add(normalLutEffect)
        // Keeps only effects of this handler's type id, ordered by the provider's order matched on
        // name.
        val effectsSorted = effectsList
            .filter { it.typeId.toInt() == lutEffectTypeId }
            .sortWithOrder(colorFilterOrderProvider.provide()) { it.name }

        val effects = effectsSorted
            .map { effect ->
                val effectName = effect.name.replaceFirstChar { it.titlecase() }
                effect.copy(name = effectName)
            }
        luts.addAll(effects)
        postCheckableLuts()
    }

    /**
     * Does not post, so observers see this change only after the next postCheckableLuts.
     */
    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        lastLutEffect = checkableEffect.arEffect
    }

    fun resetLastLutEffect() {
        lastLutEffect = normalLutEffect
        postCheckableLuts()
    }

    /**
     * Toggle current LUT effect.
     */
    fun toggleLastLutEffect(checkableEffect: CheckableArEffect) {
        // Tapping a checked effect clears the selection back to normalLutEffect; tapping an
        // unchecked one selects it.
        lastLutEffect =
            if (!checkableEffect.checked) checkableEffect.arEffect else normalLutEffect
        postCheckableLuts()
    }

    fun postCheckableLuts() {
        checkableLutsData.postValue(mapToCheckableList(luts, lastLutEffect, normalLutEffect))
        lutEffectAppliedData.postValue(isLutEffectApplied())
    }

    fun mapToCheckableList(
        list: List<ArEffect>,
        last: ArEffect?,
        uncheckableEffect: ArEffect,
        downloadingEffects: List<String>? = null
    ): List<CheckableArEffect> {
        return list.mapTo(mutableListOf()) {
            // An effect is checked when it equals last, so a null last checks none. Downloading is
            // true only when the name list is given and contains the effect's name.
            val checked = it == last
            val isNoEffect = it == uncheckableEffect
            CheckableArEffect(
                it,
                checked,
                isNoEffect,
                downloadingEffects?.contains(it.name) ?: false
            )
        }
    }

    fun isLutEffectApplied(): Boolean = lastLutEffect != normalLutEffect

    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String, screen: String) {
        externalSdkAnalyticsDispatcher.dispatch(
            EffectUsageExternalAnalyticsEvent(
                eventName,
                maskName,
                screen
            )
        )
    }

    protected companion object {
        const val TAG = "BaseArEffectHandler"
    }
}
