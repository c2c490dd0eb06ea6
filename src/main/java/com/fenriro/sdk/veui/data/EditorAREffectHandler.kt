/*
 * Tracks the editor's AR masks. It observes the effects repository and turns each successful
 * result into a filtered, ordered list of mask Effect entries, each flagged if it is still
 * downloading. Repository failures and download failures are merged into one error stream.
 * prepareData starts loading and registers an observer that passes results to submitLutsEffects,
 * or to postCheckableLuts on error; release removes that observer, so the two calls pair up.
 * downloadEffect keeps a locked set of names being fetched and publishes copies of it, which
 * rebuilds the mask list with fresh loading flags.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.BaseArEffectHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.veui.domain.ColorGenerator
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorAREffectHandler(
    context: Context,
    colorEffectTypeId: Int,
    val maskBeauty: String?,
    private val arEffectsRepository: ArEffectsRepository,
    colorFilterOrderProvider: OrderProvider,
    private val maskOrderProvider: OrderProvider,
    private val colorGenerator: ColorGenerator,
    externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher
) : BaseArEffectHandler(context, colorEffectTypeId, colorFilterOrderProvider, externalSdkAnalyticsDispatcher) {

    private val effectsData: LiveData<EffectsLoadingResult<List<ArEffect>>> =
        arEffectsRepository.observeEffects()

    /**
     * Yields an empty list while nothing has loaded or the latest result is not Success, so
     * lookups in downloadEffect find nothing then.
     */
    private val localEffectsData: List<ArEffect>
        get() = effectsData.value?.let {
            (it as? EffectsLoadingResult.Success)?.data
        } ?: emptyList()

    /**
     * A published copy of downloadingNames. postValue is used on it because downloads finish on an
     * IO dispatcher.
     */
    private val currentDownloadingEffects =
        MutableLiveData<Set<String>>() // names

    private val downloadingMasks: Set<String>
        get() = currentDownloadingEffects.value ?: emptySet()

    /**
     * The mutable backing set, read and changed only while holding its own lock in downloadEffect.
     */
    private val downloadingNames = mutableSetOf<String>()

    private val downloadingError = MutableLiveData<Event<Exception>>()

    val effectErrorData: LiveData<Event<Exception>> = MediatorLiveData<Event<Exception>>().apply {
        // A repository Error becomes a one-shot Event. Other states leave the last error in place.
        addSource(effectsData) {
            if (it is EffectsLoadingResult.Error) {
                value = Event(it.exception)
            }
        }
        addSource(downloadingError) {
            value = it
        }
    }

    val arMasksData: LiveData<List<Effect>> = MediatorLiveData<List<Effect>>().apply {
        addSource(effectsData) {
            if (it is EffectsLoadingResult.Success) {
                value = toEffects(it.data)
            }
        }
        // Any change to the downloading set rebuilds the whole list from the cached repository
        // data so every isLoading flag is refreshed. Before the first Success, this gives an empty
        // list.
        addSource(currentDownloadingEffects) {
            value = toEffects(localEffectsData)
        }
    }

    private val effectsObserver = Observer<EffectsLoadingResult<List<ArEffect>>> { results ->
        when (results) {
            is EffectsLoadingResult.Success -> {
                submitLutsEffects(results.data)
            }
            is EffectsLoadingResult.Error -> {
                postCheckableLuts()
            }
            else -> {
                // nothing to do
            }
        }
    }

    /**
     * Keeps only typeId 1001 and drops the mask named by maskBeauty plus two fixed names. When
     * maskBeauty is null, no name matches it.
     */
    private fun regularMasks(masks: List<ArEffect>): List<ArEffect> {
        return masks.filter {
            it.typeId == 1001 &&
                it.name != maskBeauty &&
                it.name != "XYScanner" && it.name != "Background"
        }
    }

    internal fun toEffects(masks: List<ArEffect>): List<Effect> {
        return regularMasks(masks)
            .sortWithOrder(
                maskOrderProvider.provide()
            ) { it.name }
            .map { effect ->
                val previewUri = if (URLUtil.isNetworkUrl(effect.preview)) {
                    effect.preview?.let {
                        Uri.parse(it)
                    } ?: Uri.EMPTY
                } else {
                    effect.preview?.let {
                        Uri.fromFile(File(it))
                    } ?: Uri.EMPTY
                }
                Effect(
                    name = effect.name,
                    typeId = 1001,
                    thumbnail = Uri.parse(effect.uri),
                    preview = previewUri,
                    effect = object : EffectProvider<MaskDrawable> {
                        // Each provide call builds a new MaskDrawable from the effect's uri.
                        override fun provide(): MaskDrawable = MaskDrawable(Uri.parse(effect.uri))
                    },
                    customColor = colorGenerator.generateColor(effect.name),
                    isLoading = effect.name in downloadingMasks
                )
            }
    }

    suspend fun prepareData() {
        // observeForever must run on the main thread. Main.immediate skips a redispatch when the
        // caller is already there.
        withContext(Dispatchers.Main.immediate) {
            arEffectsRepository.getEffects()
            effectsData.observeForever(effectsObserver)
        }
    }

    fun release() {
        effectsData.removeObserver(effectsObserver)
    }

    suspend fun downloadEffect(effectName: String, coroutineScope: CoroutineScope) {
        // A name already in the set is ignored. The check and update run under one lock on the
        // backing set, and the posted value is a copy of it.
        val added = synchronized(downloadingNames) {
            downloadingNames.add(effectName).also {
                if (it) currentDownloadingEffects.postValue(downloadingNames.toSet())
            }
        }
        if (!added) return // already downloading
        coroutineScope.launch(CoroutineDispatcherProvider.IO) {
            // The lookup runs on the IO dispatcher against whatever the effects LiveData holds at
            // that moment. An unknown name throws inside the launched coroutine.
            val effect =
                localEffectsData.firstOrNull { it.name == effectName } ?: throw IllegalArgumentException("Mask with $effectName name is not present in list")
            val effectData = arEffectsRepository.getEffectData(effect)

            // The name is removed whatever the outcome, so the loading flag clears on both success
            // and failure.
            synchronized(downloadingNames) {
                downloadingNames.remove(effectName)
                currentDownloadingEffects.postValue(downloadingNames.toSet())
            }
            // Errors go to downloadingError and so reach effectErrorData. Any other result is
            // reported as mask_downloaded.
            when (effectData) {
                is EffectsLoadingResult.Error -> {
                    downloadingError.postValue(Event(effectData.exception))
                }
                else -> {
                    dispatchExternalAnalyticsMaskEvent("mask_downloaded", effectName)
                }
            }
        }
    }

    /**
     * Boolean keys sort true above false, and the sort is stable, so matching masks move to the
     * front in their existing order. For example, [A(false), B(true), C(false)] becomes [B, A, C].
     * Before the first list exists, this returns an empty list.
     */
    fun getSortedMasks(selector: (Effect) -> Boolean): List<Effect> {
        return arMasksData.value?.sortedByDescending { selector(it) } ?: listOf()
    }

    /**
     * Fills in the editor screen name for the base handler's three-argument overload.
     */
    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) {
        dispatchExternalAnalyticsMaskEvent(eventName, maskName, EXTERNAL_EVENT_SCREEN_NAME)
    }

    companion object {
        private const val EXTERNAL_EVENT_SCREEN_NAME = "editor"
    }
}
