/*
 * Turns the injected equalizer effect providers into a selectable list for the UI and publishes it
 * as LiveData. A fixed normal entry leads the list only when providers exist. Callers call
 * onStartApplyingEffect, which marks the matching entry as loading with nothing checked, and then
 * postEffects, which marks it as checked. Each call replaces the whole list.
 */
package com.fenriro.sdk.veui.data.music

import android.content.Context
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ext.buildResourceUri
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.veui.domain.music.EqualizerEffectData
import com.fenriro.sdk.veui.domain.music.EqualizerEffectStatus
import androidx.lifecycle.MutableLiveData

class EqualizerEffectsHandler(
    effects: List<VideoEffectProvider<EqualizerEffect>>,
    context: Context,
    val bgNormalEffectRes: Int
) {
    /**
     * Fallback entry, built without a provider, that findEffect returns when nothing matches.
     */
    private val normalEffect =
        Effect(
            name = "",
            typeId = 2004,
            iconUri = context.buildResourceUri(bgNormalEffectRes)
        )
    private val allEffects: List<Effect> = effects
        .map { provider ->
            val effectName = context.getString(provider.nameRes)
            Effect(
                name = effectName,
                effect = provider,
                color = provider.colorRes,
                iconUri = context.buildResourceUri(provider.iconRes),
                typeId = 2004
            )
        }
        .run {
            // The normal effect leads the list only when there are equalizer effects
            if (isNotEmpty()) {
                listOf<Effect>(normalEffect).plus(this)
            } else {
                this
            }
        }

    private val _equalizerEffectData: MutableLiveData<List<EqualizerEffectData>> =
        MutableLiveData()
    val equalizerEffectData: LiveData<List<EqualizerEffectData>>
        get() = _equalizerEffectData

    /**
     * Matches entries by the filterGraph of the effect each provider produces. An entry without a
     * provider yields null, so a null selection, or one whose filterGraph is null, matches the
     * normal entry first because it leads the list. With no providers the list is empty and the
     * result is normalEffect, which is not in it, so no entry ends up checked or loading.
     */
    private fun findEffect(selectedEffect: EqualizerEffect?): Effect =
        allEffects.find { effect ->
            (effect.provider?.provide() as? EqualizerEffect)?.filterGraph == selectedEffect?.filterGraph
        } ?: normalEffect

    private fun mapToCheckableList(
        allEffects: List<Effect>,
        selectedEffect: Effect?,
        loadingEffect: Effect?
    ) = allEffects.map { effect ->
        EqualizerEffectData(
            effect = CheckableEffect(
                effect = effect,
                isChecked = effect === selectedEffect,
                isInteractive = true
            ),
            status = if (effect == loadingEffect) EqualizerEffectStatus.Loading
            else EqualizerEffectStatus.Normal
        )
    }

    fun onStartApplyingEffect(selectedEffect: EqualizerEffect?) {
        val loadingEffect = findEffect(selectedEffect)
        // Assigning value directly must happen on the main thread.
        _equalizerEffectData.value = mapToCheckableList(allEffects, null, loadingEffect)
    }

    fun postEffects(selectedEffect: EqualizerEffect?) {
        val checkedEffect = findEffect(selectedEffect)
        _equalizerEffectData.value = mapToCheckableList(allEffects, checkedEffect, null)
    }
}
