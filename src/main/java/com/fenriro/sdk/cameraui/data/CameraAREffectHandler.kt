/*
 * Manages the camera's AR effects: it fetches the effect catalogue from the repository, splits it
 * into colour-filter LUTs and masks, and applies the user's choices through the SDK manager while
 * publishing the state as LiveData. prepareData registers an observer and starts the fetch, and
 * each successful result rebuilds the mask list that the UI renders. Apply, toggle and cancel
 * calls all read and write the shared lastMaskEffect, which decides which mask is shown as checked
 * and whether a mask counts as applied. Loaded effects report back through
 * effectActivatedListener, which publishes an action provider and reapplies the stored beauty
 * intensity. prepareData must precede the other calls and be paired with release, and resetEffects
 * snapshots the state that restoreEffects later reapplies.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.BaseArEffectHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.cameraui.ui.getLastLutEffect
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenriro.android.sdk.camera.SdkManagerProvider

/**
 * Camera Effects functionality
 */
class CameraAREffectHandler(
    context: Context,
    private val sdkManagerProvider: SdkManagerProvider,
    val maskEffectsAssetsPath: String?,
    private val arEffectsRepository: ArEffectsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    colorFilterOrderProvider: OrderProvider,
    private val maskOrderProvider: OrderProvider,
    private val effectPlayerActionDataManager: EffectPlayerActionDataManager,
    externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher,
    val storageEffectsDir: String
) : BaseArEffectHandler(
    context,
    1000,
    colorFilterOrderProvider,
    externalSdkAnalyticsDispatcher
) {

    /**
     * Wrapped in Event, but the handler reads it with peekContent, so checking beauty state never
     * consumes the event.
     */
    val beautificationEffectAppliedData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    /**
     * Written only by toggleBeautyEffect; restoreBeautyState reads it to re-enable beauty after a
     * mask is deselected.
     */
    private var beautyAppliedBeforeMask = false
    /**
     * Reapplied by restoreBeautyIntensity after each effect activation and reset to 0 when
     * beautification is disabled.
     */
    private var beautyIntensity = 0f
    val checkableArMasksData: MutableLiveData<List<CheckableArEffect>> = MutableLiveData()
    val maskEffectAppliedData: MutableLiveData<Boolean> = MutableLiveData()
    val greenScreenAppliedData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Receives failures both from the catalogue fetch and from single-mask downloads.
     */
    val effectErrorData = MutableLiveData<Event<Exception>>()
    val maskSupportTextData = MutableLiveData(Event(false))

    /**
     * Contains an effect (typically a mask effect) action provider which provides an ability to execute
     * corresponding commands for the applied effect.
     */
    val effectActionProvider = MutableLiveData<EffectPlayerActionDataProvider>()

    // 1001 is the mask effect type
    private val normalMaskEffect by lazy {
        // Lazy and never replaced, so equality with this instance marks "no mask" throughout the
        // class.
        ArEffect(typeId = 1001)
    }

    /**
     * Both are taken from the latest successful catalogue and stay null until it arrives or if no
     * match exists.
     */
    private var beautyMaskEffect: ArEffect? = null
    private var greenScreenMaskEffect: ArEffect? = null

    private val arMasks = arrayListOf<ArEffect>()
    private val downloadingData = arrayListOf<String>()
    /**
     * The current mask selection; it may be set without loading anything, for example in
     * setLastMaskEffect or toggleLastMaskEffect.
     */
    private var lastMaskEffect = normalMaskEffect
    /**
     * Fetched from the repository on every read, so observeForever in prepareData and
     * removeObserver in release rely on observeEffects returning the same LiveData.
     */
    private val effectsData: LiveData<EffectsLoadingResult<List<ArEffect>>> get() = arEffectsRepository.observeEffects()

    val canApplyFarEffects: Boolean
        get() = sdkManagerProvider.provide().canApplyEffects()

    /**
     * Requires both general effect support and plan availability of an effect named "Background".
     */
    val canApplyGreenScreen: Boolean
        get() = canApplyFarEffects &&
                effectPlayerActionDataManager.isEffectAvailable(ArEffect(name = "Background"))

    var onApplyEffectCallback: (ArEffect) -> Unit = {}

    private val effectActivatedListener by lazy(LazyThreadSafetyMode.NONE) {
        object : OnEffectActivatedListener {
            override fun onEffectActivated(path: String) {
                SdkLogger.debug(TAG, "onEffectActivated = $path")
                // An empty path yields no action provider, so the previous provider stays
                // published.
                if (path.isNotEmpty()) {
                    effectActionProvider.postValue(buildActionProvider(path))
                }
                // Reloading an effect can reset its intensity, so the stored beauty intensity is
                // pushed again whenever beautification is marked on.
                if (beautificationEffectAppliedData.value?.peekContent() == true) {
                    restoreBeautyIntensity()
                }
            }
        }
    }

    /**
     * A successful load feeds the same list to both the LUT and the mask submission.
     */
    private val effectsObserver = Observer<EffectsLoadingResult<List<ArEffect>>> { result ->
        if (result is EffectsLoadingResult.Success) {
            submitLutsEffects(result.data)
            submitMasksEffects(result.data)
        } else if (result is EffectsLoadingResult.Error) {
            effectErrorData.postValue(Event(result.exception))
            // On error the mask list is republished from whatever arMasks already holds, which may
            // be only the previous load or nothing.
            postCheckableMasks()
        }
    }

    /**
     * Defaults to the normal effects so that restoreEffects without a prior resetEffects clears
     * both.
     */
    private var storedMaskEffect: ArEffect = normalMaskEffect
    private var storedLutEffect: ArEffect = normalLutEffect

    fun prepareData(coroutineScope: CoroutineScope) {
        SdkLogger.debug(TAG, "prepareData")

        prepare()

        // observeForever is not bound to a lifecycle, so the observer stays attached until release
        // removes it.
        effectsData.observeForever(effectsObserver)

        // The fetch result is not used here; it arrives through effectsObserver.
        coroutineScope.launch {
            arEffectsRepository.getEffects()
        }
    }

    private fun submitMasksEffects(masks: List<ArEffect>) {
        // Beauty and green-screen masks are kept in their own fields because visibleMasks drops
        // them from the selectable list.
        beautyMaskEffect = masks.firstOrNull { it.name == "Beauty" }
        greenScreenMaskEffect = masks.firstOrNull { it.isGreenScreenMask() }

        // Rebuilt from scratch on each load: the normal mask always comes first, then the visible
        // masks ordered by name through the order provider.
        arMasks.run {
            clear()
            add(normalMaskEffect)
            addAll(
                masks
                    .visibleMasks()
                    .sortWithOrder(maskOrderProvider.provide()) { it.name }
            )
        }

        postCheckableMasks()
    }

    // Masks of the mask type, without the beauty and background masks
    private fun List<ArEffect>.visibleMasks(): List<ArEffect> {
        // Keeps only mask-type effects, then removes the Beauty mask by name and any background
        // mask.
        return this
            .filter { it.typeId == 1001 }
            .filter { it.name != "Beauty" && !it.isBackgroundMask }
    }

    private fun postCheckableMasks() {
        // A green-screen selection is shown as the normal mask being checked, since the
        // green-screen mask is not in arMasks; names in downloadingData are passed so those
        // entries show as downloading.
        checkableArMasksData.postValue(
            mapToCheckableList(
                arMasks,
                if (lastMaskEffect.isGreenScreenMask()) normalMaskEffect else lastMaskEffect,
                normalMaskEffect,
                downloadingData
            )
        )
    }

    /**
     * Apply beautification effect
     */
    fun applyBeautyEffect() {
        SdkLogger.debug(TAG, "Apply beautification")
        // Does nothing until an assets path is set and a Beauty mask has been found in a
        // successful load.
        if (maskEffectsAssetsPath.isNullOrBlank().not()) {
            beautyMaskEffect?.let {
                applyEffectInternal(it)
            }
        }
    }

    private fun applyEffectInternal(effect: ArEffect) {
        SdkLogger.debug(TAG, "Apply effect = ${effect.uri}")
        // Every mask load goes through here, so effectActivatedListener sees every activation.
        sdkManagerProvider.provide().loadEffect(effect.uri, effectActivatedListener)
    }

    /**
     * Disable beautification
     */
    private fun disableBeautification() {
        SdkLogger.debug(TAG, "Disable beautification")
        // Writes only when beauty is on, which avoids emitting a redundant false event; setValue
        // means this must run on the main thread.
        if (beautificationEffectAppliedData.value?.peekContent() == true) {
            beautificationEffectAppliedData.value = Event(false)
        }
    }

    /**
     * Toggles beautification and remembers whether it is applied
     */
    fun toggleBeautyEffect(): Boolean {
        SdkLogger.debug(TAG, "Toggle beautification effect")
        // Flips the current state, or enables it when no value exists yet: null gives true,
        // Event(true) gives false.
        val isApplied = beautificationEffectAppliedData.value?.peekContent()?.not() ?: true
        enableBeautification(isApplied)
        beautyAppliedBeforeMask = isApplied
        return isApplied
    }

    private fun handleTextOnMask(effect: ArEffect) {
        // Whether the mask accepts text is decided by the SDK from the effect URI; supported masks
        // get their text cleared through resetMaskText.
        val isTextSupported = sdkManagerProvider.provide().supportsTextOnMask(Uri.parse(effect.uri))
        maskSupportTextData.postValue(Event(isTextSupported))
        if (isTextSupported) {
            resetMaskText()
        }
    }

    /**
     * Returns false when the assets path is blank or the Beauty mask is not yet known; otherwise
     * the effect config at its URI decides.
     */
    fun beautySupportsIntensity(): Boolean {
        return if (maskEffectsAssetsPath.isNullOrBlank()) {
            false
        } else {
            beautyMaskEffect?.let {
                EffectConfigParser().isEffectSupportsIntensity(it.uri)
            } ?: false
        }
    }

    fun isMaskApplied(): Boolean {
        return lastMaskEffect != normalMaskEffect
    }

    /**
     * A background mask counts as green screen only when the license supports background
     * separation.
     */
    private fun ArEffect.isGreenScreenMask(): Boolean {
        return isBackgroundMask && FenriroLicenseManager.license.supportsBgSeparation
    }

    fun applyLutEffect(effect: ArEffect) {
        SdkLogger.debug(TAG, "Apply lut effect = $effect")
        // A null or empty URI means "no filter", so the LUT is cleared and the remembered last LUT
        // reset.
        if (effect.uri.isNullOrEmpty()) {
            cancelLutEffect()
        } else {
            sdkManagerProvider.provide().setBackgroundPath(effect.uri)
        }
    }

    /**
     * Apply mask
     *
     * @param effect mask to be applied
     */
    fun applyEffect(effect: ArEffect) {
        SdkLogger.debug(TAG, "Apply effect = $effect")
        // Set before the green-screen check, so enableGreenScreen(false) finds a different last
        // mask and never cancels the new one; it only republishes state.
        lastMaskEffect = effect
        if (effect != greenScreenMaskEffect) {
            enableGreenScreen(false)
        }
        val uri = Uri.parse(effect.uri)
        when {
            // An effect whose URI parses to Uri.EMPTY is treated as a request to remove the mask.
            uri == Uri.EMPTY -> {
                cancelMask()
            }
            // Masks outside the current plan are cancelled and only a warning is logged.
            effectPlayerActionDataManager.isEffectAvailable(effect) -> {
                applyEffectInternal(effect)
                handleTextOnMask(effect)
            }
            else -> {
                cancelMask()
                SdkLogger.warning(
                    TAG, "Feature ${effect.name} is not allowed in your plan. " +
                            "Please contact Contoso sales manager"
                )
            }
        }

        // Runs in all three branches, including after a cancellation.
        onApplyEffectCallback(effect)

        // False after either cancelling branch, because cancelMask has already reset
        // lastMaskEffect.
        maskEffectAppliedData.postValue(lastMaskEffect != normalMaskEffect)
    }

    fun applyBeautyIntensity(intensity: Float) {
        SdkLogger.debug(TAG, "Apply beautification intensity = $intensity")
        // Remembered so that restoreBeautyIntensity can reapply it after the next effect
        // activation.
        sdkManagerProvider.provide().setEffectIntensity(intensity)
        beautyIntensity = intensity
    }

    fun applyTextToEffect(text: String, color: Int) {
        // Targets whichever mask is currently selected, not necessarily one that has finished
        // loading.
        sdkManagerProvider.provide().loadTextOnMaskEffect(Uri.parse(lastMaskEffect.uri), text, color)
    }

    fun applyLutEffectIntensity(intensity: Float) {
        SdkLogger.debug(TAG, "Apply lut intensity = $intensity")
        sdkManagerProvider.provide().setIntensity(intensity)
    }

    /**
     * Cancel beautification
     */
    fun cancelBeautification() {
        SdkLogger.debug(TAG, "Cancel beautification")
        // Other masks are left alone, so cancelling beauty while a regular mask is on keeps that
        // mask.
        if (lastMaskEffect == beautyMaskEffect || lastMaskEffect == normalMaskEffect) {
            cancelMask()
        }
    }

    fun cancelLutEffect() {
        SdkLogger.debug(TAG, "Cancel lut effect")
        sdkManagerProvider.provide().setBackgroundPath(null)
        resetLastLutEffect()
    }

    /**
     * Cancel mask
     */
    fun cancelMask() {
        SdkLogger.debug(TAG, "Cancel mask")
        lastMaskEffect = normalMaskEffect
        // A default provider with empty effect info replaces any mask-specific actions.
        effectActionProvider.postValue(DefaultActionDataProvider(ArEffectInfo()))
        sdkManagerProvider.provide().unloadEffect()
        maskEffectAppliedData.postValue(false)
        maskSupportTextData.postValue(Event(false))
        postCheckableMasks()
    }

    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) {
        dispatchExternalAnalyticsMaskEvent(eventName, maskName, EXTERNAL_EVENT_SCREEN_NAME)
    }

    /**
     * Download effect
     */
    fun downloadEffect(checkableEffect: CheckableArEffect, coroutineScope: CoroutineScope) {
        SdkLogger.debug(TAG, "Download effect = $checkableEffect")
        // Skip effects that are already being downloaded.
        if (!downloadingData.contains(checkableEffect.arEffect.name)) {
            // The effect name is the key, so a second request for the same name is ignored until
            // the first one finishes.
            downloadingData.add(checkableEffect.arEffect.name)
            postCheckableMasks()
            coroutineScope.launch {
                with(arEffectsRepository.getEffectData(checkableEffect.arEffect)) {
                    // Removed before the result is handled so that any later republish shows the
                    // mask as no longer downloading.
                    downloadingData.remove(checkableEffect.arEffect.name)
                    when (this) {
                        is EffectsLoadingResult.Success -> {
                            dispatchExternalAnalyticsMaskEvent(
                                "mask_downloaded",
                                checkableEffect.arEffect.name,
                                EXTERNAL_EVENT_SCREEN_NAME
                            )
                            // Applies the download only if the user still has that mask selected:
                            // picking A, then B before A finishes, leaves A unapplied.
                            if (lastMaskEffect.name == checkableEffect.arEffect.name) {
                                disableBeautification()
                                dispatchExternalAnalyticsMaskEvent(
                                    "mask_applied",
                                    checkableEffect.arEffect.name,
                                    EXTERNAL_EVENT_SCREEN_NAME
                                )
                                applyEffect(this.data)
                            }
                        }
                        is EffectsLoadingResult.Error -> {
                            effectErrorData.postValue(Event(this.exception))
                            postCheckableMasks()
                        }
                        // A null result simply republishes the list to clear the downloading
                        // state.
                        null -> postCheckableMasks()
                    }
                }
            }
        }
    }

    /**
     * Enable beautification effect
     *
     * @param enabled flag for current beautification state
     */
    fun enableBeautification(enabled: Boolean) {
        SdkLogger.debug(TAG, "Enable beautification = $enabled")
        // Only disabling drops the intensity; enabling keeps the previous value.
        if (!enabled) {
            beautyIntensity = 0f
        }
        // Turning beautification on or off also clears the mask selection, without unloading the
        // loaded effect.
        lastMaskEffect = normalMaskEffect
        beautificationEffectAppliedData.value = Event(enabled)
        maskEffectAppliedData.value = false
        postCheckableMasks()
    }

    fun enableGreenScreen(enabled: Boolean) {
        SdkLogger.debug(TAG, "Enable Green Screen = $enabled")
        if (!enabled) {
            // Disabling cancels the mask only when green screen is the current one.
            if (lastMaskEffect == greenScreenMaskEffect) {
                cancelMask()
            }
        } else {
            // Without a green-screen mask in the catalogue, enabling returns early and none of the
            // state below is posted.
            val effectToApply = greenScreenMaskEffect ?: return
            // Re-enabling the green screen that is already current skips the reload but still
            // republishes state.
            if (effectToApply != lastMaskEffect) {
                lastMaskEffect = effectToApply
                // Loaded from its folder in the effects storage (where canApplyGreenScreen finds
                // it), not by its catalogue URL, so the green-screen action provider takes the
                // picked background.
                applyEffectInternal(effectToApply.copy(uri = File(storageEffectsDir, effectToApply.name).path))
            }
        }
        // Green screen is reported through greenScreenAppliedData, so the general mask flag is
        // false in both branches.
        maskEffectAppliedData.postValue(false)
        postCheckableMasks()
        // Always false while greenScreenMaskEffect is null, because lastMaskEffect is never null.
        greenScreenAppliedData.postValue(greenScreenMaskEffect == lastMaskEffect)
    }

    private fun resetMaskText() {
        applyTextToEffect("", 0)
    }

    fun buildActionProvider(path: String): EffectPlayerActionDataProvider {
        // The activated effect is described by the editor player, and the manager turns that
        // description into the action provider.
        val effectInfo = sdkManagerProvider.provide().editorEffectPlayer.getArEffectInfo(path)
        return effectPlayerActionDataManager.createProvider(effectInfo)
    }

    /**
     * Get mask names: the normal and ordered masks first, then the rest sorted by the selector descending
     */
    fun getSortedMasksNames(selector: (CheckableArEffect) -> Boolean): List<String> {
        // Reads the last value that was actually set, so a postValue still pending is not
        // included; before the first list it returns an empty list.
        val currentMasks = checkableArMasksData.value ?: return emptyList()
        val result = arrayListOf<String>()

        // Priority names are added even when absent from the current masks. With order [A, B],
        // masks normal, A, C and D, and a selector true only for D, the result is normal, A, B, D,
        // C.
        val priorityMasks = mutableListOf<String>().apply {
            add(normalMaskEffect.name)
            addAll(maskOrderProvider.provide())
        }
        result.addAll(priorityMasks)

        val restArEffects = currentMasks.filter { !priorityMasks.contains(it.arEffect.name) }
        val restData = restArEffects.sortedByDescending(selector).map { it.arEffect.name }
        result.addAll(restData)
        return result
    }

    /**
     * Actions run one after another on the IO dispatcher, in list order.
     */
    suspend fun invokeEffectPlayerMethod(actionDataList: List<String>) = withContext(ioDispatcher) {
        actionDataList.forEach {
            SdkLogger.debug(TAG, "invokeEffectPlayer = $it")
            sdkManagerProvider.provide().editorEffectPlayer.invokeAction(it)
        }
    }

    fun release() {
        SdkLogger.debug(TAG, "Release")
        // Must follow prepareData; otherwise the forever observer keeps this handler reachable.
        effectsData.removeObserver(effectsObserver)

        effectPlayerActionDataManager.release()
    }

    /**
     * Stores the current effects and resets them to the normal ones
     */
    fun resetEffects() {
        SdkLogger.debug(TAG, "Reset effects")

        // Snapshot taken before anything is cleared so restoreEffects can bring both back.
        storedLutEffect = getLastLutEffect()
        storedMaskEffect = lastMaskEffect

        // Suspends, then unloads, and only then applies the normal LUT and mask, which also fires
        // onApplyEffectCallback and republishes mask state.
        sdkManagerProvider.provide().suspendEffect()
        sdkManagerProvider.provide().unloadEffect()
        applyLutEffect(normalLutEffect)
        applyEffect(normalMaskEffect)
    }

    fun restoreBeautyIntensity() {
        SdkLogger.debug(TAG, "Restore beautification intensity")
        sdkManagerProvider.provide().setEffectIntensity(beautyIntensity)
    }

    fun restoreEffects() {
        SdkLogger.debug(TAG, "Restore effects")

        // The SDK effect is resumed first; then the stored LUT and mask are reapplied and the
        // stored LUT is marked checked before both lists are republished.
        sdkManagerProvider.provide().restoreEffect()
        applyLutEffect(storedLutEffect)
        applyEffect(storedMaskEffect)
        setLastLutEffect(CheckableArEffect(storedLutEffect, true))
        postCheckableLuts()
        postCheckableMasks()
    }

    suspend fun setBackgroundColor(color: String) = withContext(ioDispatcher) {
        sdkManagerProvider.provide().editorEffectPlayer.setBackgroundColor(color)
    }

    fun setLastMaskEffect(checkableEffect: CheckableArEffect) {
        SdkLogger.debug(TAG, "Set last mask effect = $checkableEffect")
        // Changes only the selection; nothing is loaded or published.
        lastMaskEffect = checkableEffect.arEffect
    }

    /**
     * Toggle mask (apply or cancel)
     *
     * @param checkableEffect applying mask
     */
    fun toggleLastMaskEffect(checkableEffect: CheckableArEffect) {
        SdkLogger.debug(TAG, "Toggle last mask effect = $checkableEffect")
        val lastEffectName = lastMaskEffect.name
        // An unchecked effect becomes the selection and turns beauty off, and a checked one
        // returns to the normal mask and may re-enable beauty.
        if (!checkableEffect.checked) {
            lastMaskEffect = checkableEffect.arEffect
            disableBeautification()
        } else {
            lastMaskEffect = normalMaskEffect
            restoreBeautyState()
        }
        // Records a cancel event when a named mask was selected before and the toggled effect has
        // an empty URI.
        if (lastEffectName.isNotEmpty() && checkableEffect.arEffect.uri.toUri() == Uri.EMPTY) {
            dispatchExternalAnalyticsMaskEvent("mask_canceled", lastEffectName, EXTERNAL_EVENT_SCREEN_NAME)
            restoreBeautyState()
        }
        postCheckableMasks()
    }

    private fun restoreBeautyState() {
        // toggleBeautyEffect flips the current state, so beauty is re-enabled only when it was on
        // before the mask.
        if (beautyAppliedBeforeMask) {
            toggleBeautyEffect()
        }
    }

    companion object {
        private const val TAG = "CameraAREffectHandler"
        /**
         * Passed as the screen name with every analytics event this handler sends.
         */
        private const val EXTERNAL_EVENT_SCREEN_NAME = "camera"
    }
}
