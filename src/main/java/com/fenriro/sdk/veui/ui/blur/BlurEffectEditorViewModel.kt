/*
 * Edits blur effects on a video timeline while keeping text and sticker effects from the saved
 * session in the same list. Each blur effect exists twice: as an ObjectEffect in the base view
 * model's list, and as a timed drawable in effectsRepository, so add, update and delete keep both
 * in step. prepare sets the video ranges on durationHelper and then launches restoreEffects, which
 * reads the session file, rebuilds the effects and snapshots them in initialEffects.
 * containsChanges, discardChanges and saveEffects compare the current list with that snapshot.
 * _timelineCount grows when an effect needs a new line and shrinks in updateTimelineCount.
 */
package com.fenriro.sdk.veui.ui.blur

import android.content.Context
import android.graphics.Matrix
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.blur.BlurEditorActionProvider
import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.ui.ObjectTimelineBaseViewModel
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Extra behaviour on top of the base timeline view model: effect selection, timeline line
 * bookkeeping, session restore and save, and syncing with the repository.
 */
internal class BlurEffectEditorViewModel(
    private val context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    val objectEditorConfig: ObjectEditorConfig,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val actionsProvider: BlurEditorActionProvider,
    thumbCollectorsCache: ThumbCollectorsCache
) : ObjectTimelineBaseViewModel(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectsRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache,
) {

    /**
     * Number of timeline lines. It grows in calculateTimelineIndex and incrementTimelineCount, is
     * recomputed in restoreEffects and drops by the excess found in updateTimelineCount.
     */
    private var _timelineCount = objectEditorConfig.objectInitialTimelineCount
    override val timelineCount: Int
        get() = _timelineCount

    /**
     * Each back press posts a new Event wrapping true, so an observer can tell a fresh press from
     * a replayed value.
     */
    private val _backPressedData = MutableLiveData<Event<Boolean>>()
    val backPressedData: LiveData<Event<Boolean>> = _backPressedData

    /**
     * Set by the caller before restore; restoreEffects selects the blur effect with this uuid, or
     * the first blur effect if none matches.
     */
    var initialSelectedEffect: ParcelUuid? = null
    var objectEffectAreaSize: Size = Size(0, 0)

    private val durationHelper = DurationHelper()
    /**
     * One matrix reused by every addInRepository call as working space for setCoordinates, so
     * calls must not overlap.
     */
    private val transformationMatrix = Matrix()

    val maxVisibleTimelineCount: Int
        get() = objectEditorConfig.objectMaxVisibleTimelineCount

    val minEffectDurationMs: Long
        get() = objectEditorConfig.objectEffectMinDurationMs

    /**
     * Snapshot set on the main thread at the end of restoreEffects. containsChanges compares with
     * it by identity, while discardChanges, saveEffects and shouldDeleteEffectFile compare by
     * equality.
     */
    internal var initialEffects: List<ObjectEffect> = emptyList()

    /**
     * Converts the effect's coordinates to RectParams and registers a blur drawable timed to the
     * effect's start and duration.
     */
    internal fun addInRepository(blurEffect: ObjectEffect.BlurEffect) {
        val coordinatesParams = RectParams()
        coordinatesParams.setCoordinates(
            blurEffect.coordinatesParams.x,
            blurEffect.coordinatesParams.y,
            blurEffect.coordinatesParams.width,
            blurEffect.coordinatesParams.height,
            blurEffect.coordinatesParams.scale,
            blurEffect.coordinatesParams.rotation,
            transformationMatrix
        )
        val effectUuid = blurEffect.uuid.uuid
        // Removing first means calling this again for the same uuid replaces the entry instead of
        // adding a second one.
        effectsRepository.removeEffect(effectUuid)
        effectsRepository.addEffect(
            createVisualTypedEffect(
                VideoEffectsHelper.createBlurEffect(
                    effectUuid,
                    blurEffect.maskBitmap,
                    coordinatesParams,
                    blurEffect.squareSize
                ),
                blurEffect.startOnTimelineMs.toInt(),
                blurEffect.effectDurationMs.toInt()
            )
        )
    }

    private fun createVisualTypedEffect(
        visualEffect: VisualEffectDrawable,
        startOnTimelineMs: Int,
        durationMs: Int
    ): VisualTimedEffect {
        // durationHelper turns a total timeline position into a time bundle using the ranges set
        // in prepare, so it must run after prepare. Example: start 2000 and duration 3000 give
        // endTimelineMs 5000, and both ends are converted.
        val startBundle = durationHelper.getTimeBundleFromTotalPosition(startOnTimelineMs)
        val endTimelineMs = startOnTimelineMs + durationMs
        val endBundle = durationHelper.getTimeBundleFromTotalPosition(endTimelineMs)
        return VisualTimedEffect(
            visualEffect,
            startBundle,
            startOnTimelineMs,
            endBundle,
            endTimelineMs
        )
    }

    /**
     * Derived on every access by filtering currentEffects, so it always reflects the latest list
     * and keeps its order.
     */
    internal val currentBlurEffects: List<ObjectEffect.BlurEffect>
        get() = currentEffects.filterIsInstance<ObjectEffect.BlurEffect>()

    /**
     * A total duration of 0 is treated as unknown and the configured default is used. Otherwise
     * the default is capped at the total: default 3000 with a 2000 ms video gives 2000.
     */
    private val newEffectMinDurationMs: Long
        get() = if (totalDurationMs != 0L) min(
            totalDurationMs,
            objectEditorConfig.objectEffectDefaultDuration
        )
        else objectEditorConfig.objectEffectDefaultDuration

    /**
     * Builds a new square blur effect at the player position, centred in the preferred video size,
     * on a timeline line with room for it.
     */
    private fun makeBlurEffect(type: ObjectEffect.BlurEffect.ShapeType): ObjectEffect.BlurEffect {
        // If the player has not reported a position yet, the effect starts at 0.
        val positionMs = playerPositionMsData.value?.toLong() ?: 0L
        val squareSize = context.resources.getDimensionPixelSize(R.dimen.blur_effect_size)
        val effectWidth = squareSize
        val effectHeight = squareSize

        val blurEffects = currentBlurEffects
        // This goes through the override below, so when no existing line fits, it also adds a line
        // to _timelineCount.
        val timelineIndex =
            calculateTimelineIndex(blurEffects, positionMs, newEffectMinDurationMs)

        // Title numbers continue after the highest existing one and gaps are not reused: existing
        // indexes 1 and 3 give 4, and no blur effects give 1.
        val newTitleIndex = (blurEffects.maxOfOrNull { it.titleIndex } ?: 0) + 1
        val title = context.getString(R.string.action_blur_effect_title, newTitleIndex)
        val maskSquareSize = context.resources.getDimensionPixelSize(R.dimen.blur_square_size)
        val coordinatesParams =
            getCenterEffectCoordinatesParams(
                width = effectWidth,
                height = effectHeight,
                videoSize = preferredVideoSize
            )
        // The mask covers the whole preferred video frame, with the shape drawn at the effect's
        // coordinates.
        val maskBitmap = createBlurMaskBitmap(
            preferredVideoSize.width,
            preferredVideoSize.height,
            coordinatesParams,
            type
        )
        return ObjectEffect.BlurEffect(
            ParcelUuid(UUID.randomUUID()),
            positionMs,
            newEffectMinDurationMs,
            timelineIndex,
            coordinatesParams,
            System.currentTimeMillis(),
            true,
            title,
            newTitleIndex,
            type,
            maskBitmap,
            maskSquareSize
        )
    }

    /**
     * Runs on the IO dispatcher to read and rebuild effects, then switches to main to publish the
     * list and register blur effects in the repository.
     */
    internal suspend fun restoreEffects() {
        withContext(CoroutineDispatcherProvider.IO) {
            val sessionParamsFile = sessionHelper.getSessionParamsFile()
            val typedEffects = SessionJsonSerializer.deserializeTypedEffects(sessionParamsFile)

            // Text and sticker entries are rebuilt so they are kept and saved again. Blur entries
            // get a fresh mask bitmap, because only coordinates and shape are stored. Any other
            // type is dropped.
            val effects = typedEffects.mapNotNull { typedEffect ->
                when (typedEffect) {
                    is SerializableObjectEffectParams.Text -> {
                        ObjectEffect.TextEffect(
                            typedEffect.uuid,
                            typedEffect.startOnTimelineMs,
                            typedEffect.effectDurationMs,
                            typedEffect.timelineIndex,
                            typedEffect.coordinatesParams,
                            typedEffect.creationTimestampMs,
                            typedEffect.appearanceParams,
                            sessionHelper.getTextBitmap(typedEffect.bitmapUri)
                        )
                    }

                    is SerializableObjectEffectParams.Sticker -> {
                        ObjectEffect.StickerEffect(
                            typedEffect.uuid,
                            typedEffect.startOnTimelineMs,
                            typedEffect.effectDurationMs,
                            typedEffect.timelineIndex,
                            typedEffect.coordinatesParams,
                            typedEffect.creationTimestampMs,
                            typedEffect.uri,
                            typedEffect.isHiRes,
                            typedEffect.title,
                            typedEffect.hiResUrl
                        )
                    }

                    is SerializableObjectEffectParams.Blur -> {
                        // A stored shape that is neither circle nor square drops that blur entry
                        // instead of failing the whole restore.
                        val type = when {
                            ObjectEffect.BlurEffect.ShapeType.isCircle(typedEffect.type) ->
                                ObjectEffect.BlurEffect.ShapeType.Circle

                            ObjectEffect.BlurEffect.ShapeType.isSquare(typedEffect.type) ->
                                ObjectEffect.BlurEffect.ShapeType.Square

                            else -> return@mapNotNull null
                        }

                        val maskBitmap = createBlurMaskBitmap(
                            preferredVideoSize.width,
                            preferredVideoSize.height,
                            typedEffect.coordinatesParams,
                            type
                        )
                        ObjectEffect.BlurEffect(
                            typedEffect.uuid,
                            typedEffect.startOnTimelineMs,
                            typedEffect.effectDurationMs,
                            typedEffect.timelineIndex,
                            typedEffect.coordinatesParams,
                            typedEffect.creationTimestampMs,
                            false,
                            typedEffect.title,
                            typedEffect.titleIndex,
                            type,
                            maskBitmap,
                            typedEffect.squareSize
                        )
                    }

                    else -> null
                }
            }

            val blurEffects = effects.filterIsInstance<ObjectEffect.BlurEffect>()
            // Example: initial count 3 and highest blur index 4 give 5 lines. With no blur effects
            // the index is -1, so the initial count is kept.
            val lastTimelineIndex = blurEffects.maxByOrNull { it.timelineIndex }?.timelineIndex ?: -1
            _timelineCount = max(objectEditorConfig.objectInitialTimelineCount, lastTimelineIndex + 1)

            withContext(CoroutineDispatcherProvider.main) {
                // The same instances go to initialEffects and to the live list, so containsChanges
                // reports false until something is replaced.
                initialEffects = effects

                if (blurEffects.isNotEmpty()) {
                    val selectedEffect =
                        blurEffects.firstOrNull { it.uuid == initialSelectedEffect }
                            ?: blurEffects.first()
                    setSelectedEffect(selectedEffect)
                    selectedEffect.selected = true
                }

                // The list is published before adding blur effects to the repository, because
                // addInRepository reads the restored list through currentBlurEffects.
                setEffectListInternal(effects)
                currentBlurEffects.forEach { blurOverlayEffect ->
                    addInRepository(blurOverlayEffect)
                }
            }
        }
    }

    /**
     * Writes the given effects to the session params file on the IO dispatcher. saveEffects calls
     * it.
     */
    private suspend fun serializeEffects(sources: List<ObjectEffect>) {
        withContext(CoroutineDispatcherProvider.IO) {
            val filesDir = sessionHelper.getSessionParamsFile()
            val typedEffects = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
                sources,
                sessionHelper
            )

            SessionJsonSerializer.serializeObjectEffects(filesDir, typedEffects)
        }
    }

    /**
     * Does nothing if the repository has no entry for the uuid or its drawable is not a
     * MaskReloader. Otherwise it moves the entry's start and end to match the effect and asks it
     * to reload the mask.
     */
    private fun updateInRepository(blurEffect: ObjectEffect.BlurEffect) {
        val effectUuid = blurEffect.uuid.uuid
        val typedEffect = effectsRepository.findEffect(effectUuid) ?: return
        val effect = typedEffect.drawable

        if (effect is MaskReloader) {
            val fromMs = blurEffect.startOnTimelineMs.toInt()
            // The end is start plus duration, matching createVisualTypedEffect: start 1000 and
            // duration 4000 give 5000.
            val tillMs = blurEffect.effectDurationMs.toInt() + fromMs
            val fromPosition = durationHelper.getTimeBundleFromTotalPosition(fromMs)
            val tillPosition = durationHelper.getTimeBundleFromTotalPosition(tillMs)

            typedEffect.setStart(fromPosition, fromMs)
            typedEffect.setEnd(tillPosition, tillMs)

            effectsRepository.updateEffect(typedEffect)
            effect.requestMaskReload()
        }
    }

    /**
     * Redraws the shape into the effect's existing mask bitmap in place; no new bitmap is
     * allocated.
     */
    private fun updateMaskBitmap(blurEffect: ObjectEffect.BlurEffect) {
        blurEffect.maskBitmap.drawBlurMask(blurEffect.coordinatesParams, blurEffect.type)
    }

    /**
     * Order matters: the drawable is registered before the list changes, and selectEffect then
     * marks the new effect and deselects the others.
     */
    fun addBlurEffect(shapeType: ObjectEffect.BlurEffect.ShapeType) {
        val blurEffect = makeBlurEffect(shapeType)
        addInRepository(blurEffect)

        setEffectListInternal(currentEffects + blurEffect)
        selectEffect(blurEffect)
    }

    /**
     * The base returns null when no existing line can hold the effect. A new bottom line is then
     * added and its index returned: count 3 becomes 4 and the result is 3.
     */
    override fun calculateTimelineIndex(
        currentEffects: List<ObjectEffect>,
        startPositionMs: Long,
        minDurationMs: Long
    ): Int {
        val index = super.calculateTimelineIndex(currentEffects, startPositionMs, minDurationMs)
        if (index != null) {
            return index
        }
        // increment timeline count when new line created
        _timelineCount++
        return timelineCount - 1
    }

    /**
     * Blur effects update the repository's timing first; the base then handles the list update and
     * its Boolean result.
     */
    public override fun updateEffect(effect: ObjectEffect): Boolean {
        if (effect is ObjectEffect.BlurEffect) {
            updateInRepository(effect)
        }
        return super.updateEffect(effect)
    }

    /**
     * Adds one line. For a line added at the top, every blur effect moves down one index while
     * other effects keep theirs.
     */
    fun incrementTimelineCount(topIncrement: Boolean) {
        _timelineCount++
        if (topIncrement) {
            val blurEffects = currentBlurEffects
            val shiftedEffects = blurEffects.map {
                it.copy(timelineIndex = it.timelineIndex + 1)
            }
            // subtract gives a set, so duplicates collapse, and the shifted blur effects are
            // appended after the remaining effects.
            val effects = (currentEffects subtract blurEffects).toList()
            setEffectListInternal(effects + shiftedEffects, true)
        }
    }

    /**
     * Only effects not in the restored snapshot (by equality) own files that may be deleted; files
     * of restored effects are kept for the saved session.
     */
    public override fun shouldDeleteEffectFile(effect: ObjectEffect): Boolean {
        return !initialEffects.contains(effect)
    }

    /**
     * Caption effects are skipped here and go through updateCaptionsCoordinates. Other known types
     * get a copy with new coordinates and a fresh timestamp.
     */
    fun updateEffectCoordinates(
        effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        if (effect.isCaptionEffect()) {
            return
        }

        val updatedEffect = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )

            is ObjectEffect.StickerEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )

            is ObjectEffect.BlurEffect -> {
                val newEffect = effect.copy(
                    coordinatesParams = coordinatesParams,
                    creationTimestampMs = System.currentTimeMillis()
                )
                // The copy's mask must be redrawn at the new coordinates before updateEffect asks
                // the repository drawable to reload its mask.
                updateMaskBitmap(newEffect)
                newEffect
            }

            else -> return
        }
        updateEffect(updatedEffect)
    }

    /**
     * Acts only on caption effects and passes the old and new coordinates to the base overload.
     */
    fun updateCaptionsCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        if (effect.isCaptionEffect()) {
            updateCaptionsCoordinates(effect.coordinatesParams, coordinatesParams)
        }
    }

    /**
     * Clears the selected flag on every blur effect and republishes the list with blur effects
     * after the others.
     */
    override fun removeEffectSelection() {
        super.removeEffectSelection()

        val blurEffects = currentBlurEffects
        blurEffects.forEach { it.selected = false }

        val effects = (currentEffects subtract blurEffects).toList()
        setEffectListInternal(effects + blurEffects)
    }

    /**
     * Any size difference counts as a change. With equal sizes, effects are compared pairwise by
     * identity, so a reorder or any copy counts as a change even if the values are equal.
     */
    fun containsChanges(): Boolean {
        return currentEffects.run {
            if (size != initialEffects.size) {
                return@run true
            } else {
                return zip(initialEffects)
                    .any { (currentEffect, initialEffect) -> currentEffect !== initialEffect }
            }
        }
    }

    /**
     * Blocks the calling thread until done. Files are deleted for effects not in the snapshot,
     * then each snapshot effect is passed to updateEffect to restore its repository timing.
     */
    fun discardChanges() {
        runBlocking {
            val changedEffects = currentEffects subtract initialEffects

            changedEffects.forEach { effect ->
                deleteEffectFile(effect)
            }

            initialEffects.forEach { effect ->
                updateEffect(effect)
            }
        }
    }

    /**
     * Blocks the calling thread until the session file is written. Files are deleted for snapshot
     * effects no longer present, then the whole current list is serialized.
     */
    fun saveEffects() {
        runBlocking {
            val deletedEffects = initialEffects subtract currentEffects.toSet()

            deletedEffects.forEach { effect ->
                deleteEffectFile(effect)
            }
            serializeEffects(currentEffects)
        }
    }

    /**
     * Matches by uuid and sets the selected flags on the existing instances. If the effect is not
     * a blur effect, all blur effects are deselected and setSelectedEffect is not called here.
     */
    override fun selectEffect(effect: ObjectEffect) {
        val blurEffects = currentBlurEffects

        val updatedBlurEffects = blurEffects.map { blurOverlayEffect ->
            if (blurOverlayEffect.uuid == effect.uuid) {
                blurOverlayEffect.selected = true
                if (blurOverlayEffect.selected) {
                    setSelectedEffect(blurOverlayEffect)
                }
            } else {
                blurOverlayEffect.selected = false
            }
            blurOverlayEffect
        }

        // As in removeEffectSelection, non-blur effects come first in the republished list, then
        // the blur effects.
        val effects = (currentEffects subtract blurEffects).toList()
        setEffectListInternal(effects + updatedBlurEffects)
    }

    /**
     * Does nothing without a selection. The repository entry is removed before the base removes
     * the effect from the list.
     */
    override fun deleteSelectedEffect() {
        val selectedEffect = selectedEffectValue ?: return
        effectsRepository.removeEffect(selectedEffect.uuid.uuid)
        super.deleteSelectedEffect()
    }

    /**
     * The video ranges must be set on durationHelper before restore registers timed effects.
     * Restore runs in viewModelScope, so prepare returns before effects appear.
     */
    override fun prepare(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        super.prepare(surfaceHolder, videoRanges)

        durationHelper.setVideoRanges(videoRanges)
        viewModelScope.launch { restoreEffects() }
    }

    /**
     * Moves each effect up by topOffset lines: offset 1 turns index 2 into 1. Effects of other
     * types are dropped from the result.
     */
    override fun updateEffectsIndexes(
        topOffset: Int,
        effects: List<ObjectEffect>
    ): List<ObjectEffect> {
        return effects.mapNotNull { objectEffect ->
            val timelineIndex = objectEffect.timelineIndex
            when (objectEffect) {
                is ObjectEffect.TextEffect -> objectEffect.copy(timelineIndex = timelineIndex - topOffset)
                is ObjectEffect.StickerEffect -> objectEffect.copy(timelineIndex = timelineIndex - topOffset)
                is ObjectEffect.BlurEffect -> objectEffect.copy(timelineIndex = timelineIndex - topOffset)
                else -> null
            }
        }
    }

    /**
     * Finds unused lines above the first and below the last occupied line, but only while the
     * count is above the initial count, and reduces _timelineCount by the resulting count.
     */
    override fun updateTimelineCount(
        effects: List<ObjectEffect>,
        withNewTimeline: Boolean
    ): ExcessLines {
        return if (timelineCount > objectEditorConfig.objectInitialTimelineCount) {
            val allTimelines = effects.map { it.timelineIndex }

            val top = allTimelines.minOrNull() ?: 0
            // we must keep top timeline if a new one has been created
            val shiftTop = top - if (withNewTimeline) 1 else 0

            // With no effects, the bottom defaults to the initial count, so only lines beyond it
            // count as excess.
            val bottom =
                (allTimelines.maxOrNull()
                    ?: (objectEditorConfig.objectInitialTimelineCount - 1)) + 1

            val exceptTopLine = max(shiftTop, 0)
            // Example: 6 lines and highest index 3 give bottom 4 and 2 excess lines at the bottom.
            val exceptBottomLine = timelineCount - bottom
            ExcessLines(exceptTopLine, exceptBottomLine)
        } else {
            ExcessLines(0, 0)
        }.also {
            _timelineCount -= it.count
        }
    }

    /**
     * Adding is refused when less than the minimum effect duration remains after the player
     * position: total 10000, position 9500 and minimum 1000 leave 500, which gives
     * InvalidDurationError.
     */
    override val possibleAddEffectError: EffectError? get() {
        val positionMs = playerPositionMsData.value ?: 0
        return if (totalDurationMs - positionMs < objectEditorConfig.objectEffectMinDurationMs) {
            EffectError.InvalidDurationError
        } else {
            null
        }
    }

    fun handleOnBackPressed() {
        _backPressedData.value = Event(true)
    }

    /**
     * Gives one vibration of the configured length when a timeline drag or similar action starts.
     */
    fun onTimelineActionStarted() {
        makeOneShotVibration(objectEditorConfig.objectEditorVibrateActionDurationMs)
    }

    /**
     * Every action from the provider is wrapped as an enabled button; built again on each access.
     */
    val availableActions: List<TimelineEffectEditorActionButton>
        get() = actionsProvider.provide().map {
            TimelineEffectEditorActionButton(it, true)
        }

    companion object {
        private const val TAG = "BlurEditorViewModel"
    }

    /**
     * The tag also names this view model's thumbnail collector.
     */
    override val thumbCollectorName = TAG
}
