package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import java.util.Stack
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.n15
import unnamed.xb5

class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    companion object {

        private const val TAG = "EditorViewModel"

        private fun colorEffectDataUpdate(
            effectToRestore: Ref.ObjectRef<List<CheckableArEffect>?>,
            lutEffByName: Ref.ObjectRef<String?>,
            model: EditorViewModel,
            colorData: n15<List<CheckableArEffect>>
        ) {
            // Nothing is applied unless both the effect list and a pending LUT name are set.
            val (list: List<CheckableArEffect>?, name: String?) =
                effectToRestore.element to lutEffByName.element
            if (list != null && name != null) {
                val lutEffect = list.asSequence()
                    .firstOrNull { it.arEffect.name.contentEquals(name, true) }

                // A matching LUT is found by case-insensitive name. The pending name is then
                // cleared, so the LUT is applied at most once, and the list is not published on
                // this path.
                if (lutEffect != null) {
                    lutEffByName.element = null
                    with(CheckableArEffect(lutEffect.arEffect, false, false)) {
                        model.setLastLutEffect(this)
                        model.putLutEffect(arEffect)
                    }
                    return
                }
            }

            // Reached when no LUT matched or either value is missing. The list is published as it
            // is, which may be null.
            colorData.value = list
        }
    }

    private var isPipApplied: Boolean = false
    private var supportsCaptionsProcessing: Boolean = false

    internal lateinit var context: Context
    internal lateinit var sessionHelper: EditorSessionHelper
    internal lateinit var effectsRepository: EffectsRepository

    private lateinit var colorGenerator: ColorGenerator
    private lateinit var aspectRatioProvider: AspectRatioProvider
    internal lateinit var autoCutMusicHelper: AutoCutMusicHelper

    internal val appliedMusicEffects: List<MusicEffect>
        get() = effectsRepository.musicEffects

    // Blur effect data helpers
    private val currentBlurEffects: List<ObjectEffect.BlurEffect>
        get() = this.currentObjectEffects
            .filterIsInstance<ObjectEffect.BlurEffect>()

    /**
     * A null value is treated as no effects.
     */
    private val currentObjectEffects: Collection<ObjectEffect>
        get() = objectsEffectsData.value ?: emptyList()

    /**
     * Session aspect settings take precedence; the provider is only the fallback.
     */
    private val aspectRatio: AspectRatio
        get() = sessionHelper.aspectSettings?.aspectRatio
            ?: aspectRatioProvider.provide()

    private var downloadingStateCollectionJob: Job? = null

    private lateinit var objectsEffectsData: xb5<Set<ObjectEffect>>

    private lateinit var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    internal var actionEffectsHelper: ActionEffectsHelper? = null

    private lateinit var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>

    private lateinit var durationHelper: DurationHelper

    private fun getCurrentEffectsByType(effectTypeId: Int): Stack<TypedTimedEffect<*>> {
        return when (effectTypeId) {
            2001 -> effectsRepository.visualEffects()
            2002 -> effectsRepository.timeEffects()
            // Unknown ids get a new empty stack, not one held by the repository.
            1001 -> effectsRepository.maskEffects()
            else -> Stack()
        }
    }

    /**
     * Without an action helper, the callback is never invoked.
     */
    private fun findEffectToRestore(uuid: UUID, onEffectFound: (TypedTimedEffect<*>) -> Unit) {
        val effectList =
            actionEffectsHelper?.currentEffects ?: return
        findEffectByUuid(effectList, uuid)?.let(onEffectFound)
    }

    private fun deleteEffectFile(effect: TimedEffect) {
        val effectUuid = effect.uuid.toString()
        // If the directory can't be listed, nothing is deleted. Only the first file whose base
        // name equals the effect UUID is removed.
        val files = sessionHelper.moviesStorage.listFiles() ?: return
        files.find { it.nameWithoutExtension == effectUuid }?.delete()
    }

    private fun collectDownloadingState() {
        // Collection is bound to viewModelScope and stops when the ViewModel is cleared.
        downloadingStateCollectionJob = viewModelScope.launch {
            autoCutMusicHelper.downloadingState.collect(downloadingStateCollector(this@EditorViewModel))
        }
    }

    private fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startTimelineMs: Int,
        effectDurationMs: Int
    ): VisualTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs)
        // The end bundle comes from start plus duration. For example, start 1500 ms and duration
        // 500 ms give 2000 ms.
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs + effectDurationMs)

        return VisualTimedEffect(
            drawable,
            startPosition,
            startTimelineMs,
            endPosition,
            startTimelineMs + effectDurationMs
        )
    }

    private fun createSpeedTypedEffect(
        drawable: SpeedEffectDrawable,
        startTimelineMs: Int,
        effectDurationMs: Int
    ): SpeedTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs)
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs + effectDurationMs)

        return SpeedTimedEffect(
            drawable,
            startPosition,
            startTimelineMs,
            endPosition,
            startTimelineMs + effectDurationMs
        )
    }

    internal fun clearEffectsHistoryStack() {
        // The helper is cancelled before the stacks are cleared.
        actionEffectsHelper?.cancel()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
    }

    /**
     * True if any editor, object, or music effect exists, or if the video volume was changed.
     */
    internal fun containEffects(): Boolean =
        effectsRepository.containsEditorEffects() ||
            objectsEffectsData.value?.isNotEmpty() == true ||
            appliedMusicEffects.isNotEmpty() ||
            effectsRepository.videoVolumeHasChanged()

    internal fun containsInteractionEffect(): Boolean =
        objectsEffectsData.value?.any { it is ObjectEffect.InteractionEffect } == true

    internal fun convertToTypedEffect(effectInfo: SerializableTimedEffectParams): TypedTimedEffect<*>? {

        val effectProvider = getEffectProvider(effectInfo)

        val historyStack = when (effectInfo.type) {

            1 -> visualEffectsHistoryStack
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            // Type 8 gets a fresh stack that is never stored, so nothing it records survives.
            8 -> Stack()

            else -> null
        }

        // An unknown type or a missing provider yields null, and no history is touched.
        if (effectProvider == null || historyStack == null) return null

        val drawable = effectProvider.provide()

        val effect = when (drawable) {
            is VisualEffectDrawable -> createVisualTypedEffect(
                drawable, effectInfo.startOnTimelineMs.toInt(),
                effectInfo.effectDurationMs.toInt()
            )
            is SpeedEffectDrawable -> createSpeedTypedEffect(
                drawable, effectInfo.startOnTimelineMs.toInt(),
                effectInfo.effectDurationMs.toInt()
            )
            else -> return null
        }

        // Drawables of type 8 are not recorded in any history stack.
        if (effect.drawable.type != 8) {
            // Positions are fractions of the total duration. For example, a 1000 ms effect at 2000
            // ms on a 10000 ms timeline spans 0.2 to 0.3.
            val effectPosition = TimeLineEntryPosition(
                effect.startTotal / durationHelper.totalDuration.toFloat(),
                (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs) / durationHelper.totalDuration.toFloat(),
                when (effectProvider) {
                    is VideoEffectProvider -> ContextCompat.getColor(context, effectProvider.colorRes)
                    else -> {
                        // For a mask, the colour is keyed by its effect URI string. Other
                        // non-video providers are shown as transparent.
                        when (val effectDrawable = effectProvider.provide()) {
                            is MaskDrawable -> colorGenerator.generateColor(effectDrawable.effectUri.toString())
                            else -> ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.transparent)
                        }
                    }
                }
            )

            // Each stack entry is a full snapshot. The previous top is copied and this position is
            // appended, so popping one entry returns to the exact earlier state. An empty stack
            // starts from an empty list.
            historyStack.add((if (historyStack.isEmpty()) arrayListOf() else historyStack.peek()).deepCopy().apply {
                add(effectPosition)
            })

        }

        return effect
    }

    internal fun convertToVisualTimedEffectAutoCut(effectInfo: SerializableTimedEffectParams): VisualTimedEffect? {
        val effectProvider = getEffectProviderAutoCut(effectInfo) ?: return null
        val drawable = effectProvider.provide()

        // Only visual drawables are converted; any other kind gives null.
        return when (drawable) {
            is VisualEffectDrawable -> createVisualTypedEffect(
                drawable, effectInfo.startOnTimelineMs.toInt(),
                effectInfo.effectDurationMs.toInt()
            )
            else -> null
        }
    }

    /**
     * This runs on the IO dispatcher. If the stored mask can't be read, a circle or square mask is
     * redrawn from the saved coordinates at the preferred video size. Any other shape returns
     * null.
     */
    internal suspend fun getBlurMaskBitmap(effect: SerializableObjectEffectParams.Blur): Bitmap? = withContext(
        CoroutineDispatcherProvider.IO
    ) {
        try {
            sessionHelper.getBlurMaskBitmap(effect.bitmapUri)
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot get blur mask", e)
            val shapeType = when {
                ObjectEffect.BlurEffect.ShapeType.isCircle(effect.type) -> ObjectEffect.BlurEffect.ShapeType.Circle
                ObjectEffect.BlurEffect.ShapeType.isSquare(effect.type) -> ObjectEffect.BlurEffect.ShapeType.Square
                else -> return@withContext null
            }
            createBlurMaskBitmap(
                preferredVideoSize.width,
                preferredVideoSize.height,
                effect.coordinatesParams,
                shapeType
            )
        }
    }

    private fun destroyCaptions() {
        if (supportsCaptionsProcessing) {
            SdkLogger.debug(TAG, "Destroy captions")
            viewModelScope.launch(EmptyCoroutineContext) {
            }
        }
    }

    /**
     * Captions need a licence that supports them and no picture-in-picture applied.
     */
    internal val canShowCaptions: Boolean
        get() = FenriroLicenseManager.getLicense().supportsClosedCaptions && !isPipApplied

    internal fun clearPreviousCaptionsAudioAsync(): Deferred<Unit> =
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            SdkLogger.debug(TAG, "Clean workspace")
        }
}
