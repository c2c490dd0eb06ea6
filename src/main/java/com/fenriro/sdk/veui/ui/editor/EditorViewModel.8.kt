package com.fenriro.sdk.veui.ui.editor

import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import java.util.ArrayList
import java.util.Locale
import java.util.Stack
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.reflect.full.memberProperties
import unnamed.CheckableColorsHolder
import unnamed.SettableLiveData

/**
 * Editor screen state: it holds the applied effects, auto-cut music, draft closing and session
 * clearing, and it detects draft changes against the parent session.
 */
internal class EditorViewModel(
    val arEffectHandler: EditorAREffectHandler,
    val sessionHelper: EditorSessionHelper,
    val editorConfig: EditorConfig,
    val effectsRepository: EffectsRepository,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val sessionProvider: EditorSessionProvider,
    val backDialogProvider: PopUpDialogProvider,
    val autoCutMusicHelper: AutoCutMusicHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {
    private var clearDataJob: Job? = null
    private var closeDraftJob: Job? = null

    /**
     *  Retrieves editor progress state and exposed to outer world
     */
    val editorPositionUpdateData: SettableLiveData<Int> = SettableLiveData()

    /**
     *  Retrieves editor state when any effect is applying and exposed to outer world
     */
    val editorApplyingEffect = SettableLiveData<UUID?>()

    /**
     * Retrieves editor progress total duration and exposed to outer world
     */
    val editorTotalDurationData: SettableLiveData<Int?> = SettableLiveData()
    val effectsAppliedData: SettableLiveData<Boolean> = SettableLiveData()

    /**
     * Retrieves applied effects state and exposed to outer world
     */
    val appliedEffectsStateData: SettableLiveData<AppliedEffectsState> = SettableLiveData()
    private var startOriginalVideoVolume = 0f

    val autoCutMusicState: LiveData<AutoCutTrackScrollState> get() = _autoCutMusicState

    /**
     * Retrieves selected auto-cut track name
     */
    val autoCutTrackName: LiveData<String> get() = _autoCutTrackName

    val adjustTrackData: LiveData<AdjustTrackData?> get() = _adjustTrackData

    val adjustTrackDurations: LiveData<AdjustTrackDurations?> get() = _adjustTrackDurations

    val colorEffectData: CheckableColorsHolder<List<CheckableArEffect>> = CheckableColorsHolder()
    val effectsData: CheckableColorsHolder<EffectsData> = CheckableColorsHolder()
    val effectHistoryData: SettableLiveData<Stack<ArrayList<TimeLineEntryPosition>?>> =
        SettableLiveData()

    val objectsEffectsData: SettableLiveData<MutableSet<ObjectEffect>> = SettableLiveData()
    val interactionOnVideoJustAdded: SettableLiveData<Event<InteractionOnVideoType>> =
        SettableLiveData()

    val actionEventData: SettableLiveData<Event<NotEnoughSpaceEvent>> = SettableLiveData()
    private val transformationMatrix = Matrix()

    /**
     * Singleton payload, so every emitted event carries the same object.
     */
    object NotEnoughSpaceEvent

    var actionEffectsHelper: ActionEffectsHelper? = null

    /**
     * Repository effect errors are exposed as one-shot events.
     */
    val effectErrorData: LiveData<Event<Exception>> =
        effectsRepository.effectError.asLiveData()

    var videoPlayer: VideoPlayer? = null

    /**A recommended music selected by the user. */
    var appliedRecommendedSound: EditorMusicEffect? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var lastColorEffect: ArEffect
    private val _autoCutMusicState = SettableLiveData<AutoCutTrackScrollState>()
    private val _autoCutTrackName: SettableLiveData<String> = SettableLiveData()
    private val _adjustTrackData: SettableLiveData<AdjustTrackData?> = SettableLiveData()
    private val _adjustTrackDurations: SettableLiveData<AdjustTrackDurations?> = SettableLiveData()

    val aspectSetting: AspectSettings?
        get() = sessionHelper.aspectSettings

    /**
     * Produces a readable dump of the editor limits and flags. Some labels differ from the
     * property names, for example trimmerMaxVideoSources shows maxMediaSources.
     */
    val formattedConfig: String
        get() = "EditorConfig {\n        minTotalVideoDurationMs: " + editorConfig.minTotalVideoDurationMs +
            "\n        maxTotalVideoDurationMs: " + editorConfig.maxTotalVideoDurationMs +
            "\n        trimmerMaxVideoSources: " + editorConfig.maxMediaSources +
            "\n        trimmerMinSourceVideoDurationMs: " + editorConfig.trimmerMinSourceVideoDurationMs +
            "\n        slideShowSourceVideoDurationMs: " + editorConfig.slideShowSourceVideoDurationMs +
            "\n        editorSupportsTimeEffects: " + editorConfig.editorSupportsTimeEffects +
            "\n        editorSupportsVisualEffects: " + editorConfig.editorSupportsVisualEffects +
            "\n        editorSupportsMusicMixer: " + editorConfig.editorSupportsMusicMixer +
            "\n        editorFenriroColorEffectsAssetsPath: " + editorConfig.editorFenriroColorEffectsAssetsPath +
            "\n        textOnVideoMaxSymbols: " + editorConfig.textOnVideoMaxSymbols +
            "\n        hasQuestionOnVideo: " + editorConfig.supportsInteractionQuestion +
            "\n        hasQuizOnVideo: " + editorConfig.supportsInteractionQuiz +
            "\n        hasInterestOnVideo: " + editorConfig.supportsInteractionInterest +
            "\n        hasPollOnVideo: " + editorConfig.supportsInteractionPoll +
            "\n}"

    fun clearCurrentSession() {
        // This runs on the IO dispatcher inside viewModelScope, so it ends when the view model is
        // cleared.
        clearDataJob =
            viewModelScope.launch(CoroutineDispatcherProvider.IO) { clearCurrentSessionBlock(this@EditorViewModel) }
    }

    fun clearAutoCutSession() {
        clearDataJob =
            viewModelScope.launch(CoroutineDispatcherProvider.IO) { clearAutoCutSessionBlock(this@EditorViewModel) }
    }

    fun closeDraft(update: Boolean) {
        if (update) {
            // When update is true, the saving notification starts before the close job is
            // launched.
            launchDraftSavingNotifyJob()
        }
        // Only the most recent close job is kept in this field, and a later call replaces the
        // reference.
        closeDraftJob =
            viewModelScope.launch(CoroutineDispatcherProvider.IO) { closeDraftBlock(this@EditorViewModel, update) }
    }

    fun containsAutoCutEffects(): Boolean {
        return effectsRepository.containsAutoCutEffects()
    }

    fun containsChanges(): Boolean {
        return containEffects()
    }

    /**
     * Returns true to indicate that additional effects
     * have been added that need to be written to the draft.
     */
    fun containsDraftChanges(): Boolean {
        val parentSession = sessionProvider.currentSession.parentEffects

        val musicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(effectsRepository.musicEffects)

        val objEffects = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
            objectsEffectsData.value ?: emptySet(), sessionHelper
        ).sortedBy { it.startOnTimelineMs }

        val visualEffects = SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(effectsRepository.effects)

        // Without a parent session nothing was stored before, so any state counts as a change.
        if (parentSession == null) {
            return true
        }

        // Check the name and volume of the lut and color effect, they are stored separately
        if (parentSession.color?.title?.lowercase(Locale.ROOT) != arEffectHandler.lastLutEffect.name.lowercase(
                Locale.ROOT
            ) || parentSession.videoVolume != effectsRepository.originalVideoVolume
        ) {
            return true
        }

        // First of all, compare the lists themselves
        if (parentSession.musicEffects.size != musicEffects.size) {
            return true
        }
        // Fields are read through reflection, so a property added to SerializableMusicEffectParams
        // is compared here without changing this loop.
        val musicProperties = SerializableMusicEffectParams::class.memberProperties
        // Then, compare each element of the list by its fields, uris by their last path segment
        for ((first, second) in parentSession.musicEffects.zip(musicEffects)) {
            for (property in musicProperties) {
                val oldValue = property.get(first)
                val newValue = property.get(second)
                // Two Uris with the same last path segment count as equal even when their
                // directories differ.
                val changed = if (oldValue is Uri && newValue is Uri) {
                    oldValue.lastPathSegment != newValue.lastPathSegment
                } else {
                    oldValue != newValue
                }
                if (changed) {
                    return true
                }
            }
        }

        // First of all, compare the lists themselves
        val oldObjEffects = parentSession.objectEffects.sortedBy { it.startOnTimelineMs }
        if (oldObjEffects.size != objEffects.size) {
            // if sizes not equal - something was changed or removed or added
            return true
        }
        val objectProperties = SerializableObjectEffectParams::class.memberProperties
        // Then, compare each element of the list by its fields, uris by their last path segment
        for ((first, second) in oldObjEffects.zip(objEffects)) {
            for (property in objectProperties) {
                val oldValue = property.get(first)
                val newValue = property.get(second)
                val changed = if (oldValue is Uri && newValue is Uri) {
                    oldValue.lastPathSegment != newValue.lastPathSegment
                } else {
                    oldValue != newValue
                }
                if (changed) {
                    return true
                }
            }
        }

        // Visual effects go through the same size check and then a field-by-field comparison as
        // the music and object lists.
        val oldVisualEffects = sorted(parentSession.visualEffects)
        val newVisualEffects = sorted(visualEffects)
        // If sizes not equal - smth was changed or removed or added
        if (oldVisualEffects.size != newVisualEffects.size) {
            return true
        }
        val visualProperties = SerializableTimedEffectParams::class.memberProperties
        for ((first, second) in oldVisualEffects.zip(newVisualEffects)) {
            for (property in visualProperties) {
                val oldValue = property.get(first)
                val newValue = property.get(second)
                val changed = if (oldValue is Uri && newValue is Uri) {
                    oldValue.lastPathSegment != newValue.lastPathSegment
                } else {
                    oldValue != newValue
                }
                if (changed) {
                    return true
                }
            }
        }
        return false
    }

    fun containsVisualOrTimeEffectChanges(): Boolean {
        // Returns false when no helper has been set.
        return actionEffectsHelper?.containsChanges() ?: false
    }

    fun deleteCurrentAutoCutTrack() {
        SdkLogger.debug("AutoCut", "deleteCurrentAutoCutTrack")
        restartVideo()
        autoCutMusicHelper.deleteCurrentTrack()
    }

    fun discardRecommendedSound() {
        // The discard block runs in a coroutine, while the player and download cleanup below run
        // immediately on the calling thread.
        viewModelScope.launch { discardRecommendedSoundBlock(this@EditorViewModel) }
        pauseAudio()
        appliedRecommendedSound = null
        autoCutMusicHelper.cancelTrackDownloading()
        cancelCollectionOfDownloadingState()
        // Repository music and the stored volume are reapplied only when the player exists and is
        // prepared. The video restarts in either case.
        if (videoPlayer != null && videoPlayer!!.isPrepared) {
            setMusicEffect(effectsRepository.musicEffects)
            setOriginalVideoVolume(startOriginalVideoVolume)
        }
        restartVideo()
    }

    fun downloadEffect(effect: Effect) {
        viewModelScope.launch { downloadEffectBlock(this@EditorViewModel, effect) }
    }

    /**
     *  Replaces the text effect by its copy with a new uuid
     */
    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        // The set is copied, and the copy is assigned back at the end, so observers get a new
        // value instead of an in-place mutation.
        val effects = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val params = RectParams()

        with(effect) {
            // The old effect is removed from the repository, from the set and from disk before the
            // replacement is built under a new id.
            effectsRepository.removeEffect(uuid.uuid)
            effects.remove(this)
            deleteEffectFile(this)
            val newEffectId = UUID.randomUUID()
            val newEffect = VideoEffectsHelper.createTextEffect(newEffectId, bitmap, params)
            // copy keeps every other field, and only the uuid and creation time change. The bitmap
            // is then saved under the new uuid.
            val newCaptionEffect = copy(
                uuid = ParcelUuid(newEffectId),
                creationTimestampMs = System.currentTimeMillis()
            )
            sessionHelper.saveTextBitmap(
                newCaptionEffect.uuid,
                newCaptionEffect.bitmap,
                true
            )

            // setCoordinates writes into the same params instance that was passed to
            // createTextEffect above.
            setCoordinates(
                params,
                newCaptionEffect.coordinatesParams.x,
                newCaptionEffect.coordinatesParams.y,
                newCaptionEffect.coordinatesParams.width,
                newCaptionEffect.coordinatesParams.height,
                newCaptionEffect.coordinatesParams.scale,
                newCaptionEffect.coordinatesParams.rotation,
                transformationMatrix
            )
            effects.add(newCaptionEffect)
            // Timeline start and duration are converted from the caption's values to Int
            // milliseconds.
            effectsRepository.addEffect(
                createVisualTypedEffect(
                    newEffect,
                    newCaptionEffect.startOnTimelineMs.toInt(),
                    newCaptionEffect.effectDurationMs.toInt()
                )
            )
        }

        objectsEffectsData.value = effects
    }

    fun endUpdateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean
    ) {
        // Captions are updated from the effect's current coordinates rather than from the effect
        // itself.
        if (effect.isCaptionEffect) {
            updateCaptionsEffectCoordinates(
                effect.coordinatesParams, coordinatesParams, serializeChanges
            )
        } else {
            updateObjectEffectCoordinates(effect, coordinatesParams, serializeChanges)
        }
    }

    fun findObjectEffectByUuid(uuid: ParcelUuid): ObjectEffect? {
        // Returns null when no set has been posted yet or when no effect has this uuid.
        return objectsEffectsData.value?.find { it.uuid == uuid }
    }
}
