/*
 * Checks a video range list before export, then posts the next UI step as a LiveData event: either
 * an action that proceeds directly or a dialog that asks whether to save a draft. Running that
 * action first serializes the editor effects to the session params file on the IO dispatcher.
 * After that it switches to the main dispatcher, optionally saves or updates a draft, stores the
 * export task parameters and calls the caller's callback. Duration problems are reported through
 * errorMessage. The helper keeps the last serialized effects and the current object-effect set
 * between calls.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.os.Bundle
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.session.EditorSessionProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import com.fenriro.sdk.veui.domain.getEffects
import com.fenriro.sdk.veui.domain.getMusicEffects

/**
 * Holds the collaborators needed to turn the current editor session into export parameters and,
 * when configured, into a saved draft.
 */
internal class ExportHelper(
    val context: Context,
    private val editorConfig: EditorConfig,
    internal val sessionHelper: EditorSessionHelper,
    private val draftConfig: DraftConfig,
    private val draftManager: DraftManager,
    internal val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val sessionProvider: EditorSessionProvider,
) {
    /**
     * Only cancelled in this class, at the end of each saveCurrentDraft call.
     */
    private var draftWaitSavingJob: Job? = null

    /**
     * Read by serializeAllEffects: its object effects are reused when their count equals the size
     * of objectsEffectsData.
     */
    internal var serializedEffects: SessionJsonSerializer.SerializedEditorEffects? = null
    /**
     * When false, serializeAllEffects returns at once and never calls its doAfterSerialization
     * callback, so no export parameters are set and onActionNext is not called.
     */
    private var effectsSerializationEnabled = true

    val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>(emptySet())

    /**
     * Takes the optimal editor video size and resolves it against the fixed 9:16 aspect ratio; it
     * is used as the cover frame size in setExportParams.
     */
    private fun getPreferredVideoSize(): Size = mediaSizeResolver.resolveSize(
        mediaResolutionProvider.provideOptimalEditorVideoSize(),
        EditorAspectSettings._9_16.aspectRatio
    )

    private val _nextActionData = MutableLiveData<Event<EditorNextAction>>()
    val nextActionData: LiveData<Event<EditorNextAction>>
        get() = _nextActionData

    private val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>>
        get() = _errorMessage

    /**
     * Sums the playback durations of all ranges in milliseconds and lets sessionHelper judge
     * whether storage can hold an export of that length.
     */
    private fun hasEnoughSpaceForExport(videos: VideoRangeList) =
        videos.data.sumOf { it.providePlaybackDurationMs() }.let { sessionHelper.hasEnoughSpace(it) }

    /**
     * Turns a copy of the edited draft into a parent draft and links the edited draft to it as a
     * child. It then points the parent at the effects in the session params file and returns the
     * parent.
     */
    internal fun saveCurrentDraft(extras: Bundle): Draft {
        // Temporary move to parent current edited draft
        val newDraft = draftManager.copy(extras = extras)
        draftManager.update(newDraft.copy(parent = null))

        // Create child draft after update parent draft
        val currentDraft = draftManager.current.value!!
        val childDraft = currentDraft.copy(parent = newDraft)
        draftManager.update(childDraft)

        // Switch to the new draft to update its effects, then switch back
        draftManager.setCurrentDraft(newDraft, extras = extras)
        sessionProvider.updateParentEffects(sessionHelper.sessionParamsFile)
        // Restores the edited draft as current, so callers keep working on the child and not on
        // the newly saved parent.
        draftManager.setCurrentDraft(currentDraft, extras = extras)

        draftWaitSavingJob?.cancel()

        return newDraft // Return parent draft
    }

    /**
     * Runs serialization in the given scope. The callback runs on the main dispatcher only after
     * the serialization call has returned.
     */
    private fun serializeAllEffects(
        coroutineScope: CoroutineScope,
        doAfterSerialization: () -> Unit = {}
    ) {
        if (!effectsSerializationEnabled) return
        coroutineScope.launch(CoroutineDispatcherProvider.IO) {
            SessionJsonSerializer.serializeEditorEffects(sessionHelper.sessionParamsFile) {
                SessionJsonSerializerHelper.run {
                    val musicEffects =
                        prepareMusicEffectsForSerialization(effectsRepository.getMusicEffects())

                    // Despite the name, this is the set of object effects, not a count.
                    val newEffectsCnt = objectsEffectsData.value
                    val objectEffects =
                        if (serializedEffects?.objectEffects?.size == newEffectsCnt?.size) {
                            serializedEffects?.objectEffects ?: emptyList()
                        } else {
                            prepareObjectEffectsForSerialization(
                                newEffectsCnt ?: emptySet(),
                                sessionHelper
                            )
                        }

                    val timedEffects =
                        prepareTimedEffectsForSerialization(effectsRepository.getEffects())

                    // The autocut stack is serialized separately from the other timed effects and
                    // wrapped in its own params type.
                    val autocutEffect = SerializableAutoCutEffectsParams(
                        prepareTimedEffectForSerialization(effectsRepository.getEffects().autocutStack)
                    )

                    SessionJsonSerializer.SerializedEditorEffects(
                        color = SerializableColorParams(""),
                        videoVolume = effectsRepository.originalVideoVolume,
                        additionalSourceVolume = effectsRepository.additionalAudioVolume,
                        musicEffects = musicEffects,
                        objectEffects = objectEffects,
                        visualEffects = timedEffects,
                        autoCutEffects = autocutEffect
                    )
                }
            }

            // Switching to main lets the callback change drafts and LiveData-backed state from the
            // main thread.
            withContext(CoroutineDispatcherProvider.main) {
                doAfterSerialization()
            }
        }
    }

    /**
     * Replaces the export task parameters held by exportParamsHolder. The aspect ratio is always
     * 9:16. A music effect that is not an EditorMusicEffect makes the cast throw.
     */
    internal fun setExportParams(videoRanges: VideoRangeList, releasePlayer: Boolean) {
        exportParamsHolder.exportTaskParams = ExportTaskParams(
            videoRanges = videoRanges,
            effects = effectsRepository.getEffects().deepCopy(),
            musicEffects = effectsRepository.getMusicEffects()
                .map { (it as EditorMusicEffect).copy() },
            videoVolume = effectsRepository.originalVideoVolume,
            coverFrameSize = getPreferredVideoSize(),
            aspect = EditorAspectSettings._9_16.aspectRatio,
            videoResolution = mediaResolutionProvider.provideOptimalEditorVideoSize(),
            releasePlayerOnStart = releasePlayer
        )
    }

    internal fun shouldUpdateCurrentDraft(): Boolean {
        return isCurrentDraftInEdit(draftManager)
    }

    internal fun updateCurrentDraft(extras: Bundle): Draft {
        val currentEditedDraft = draftManager.current.value!!
        // A draft with no parent has never been saved as a parent/child pair, so it is returned
        // without any draft changes.
        val parentDraft = currentEditedDraft.parent ?: return currentEditedDraft

        // Remove parent reference from current edited draft
        val updatedCurrentEditedDraft = currentEditedDraft.copy(parent = null)
        // The parent link is cleared before the old parent is deleted. After that,
        // saveCurrentDraft builds a new parent from the edited draft's current state.
        draftManager.update(updatedCurrentEditedDraft)

        // Drop previous parent draft
        draftManager.delete(parentDraft)

        return saveCurrentDraft(extras)
    }

    /**
     * Prepare the current project for export.
     * Checks the total video duration (unless [preview]) and the free space, then posts the next action.
     * Depending on the draft config, a draft saving dialog is shown first or the draft is saved by default.
     * The lambda callback gets the skip export flag and the saved Draft, if any.
     * */
    fun prepareForExport(
        coroutineScope: CoroutineScope,
        preview: Boolean,
        videoRanges: VideoRangeList,
        saveDrafts: Boolean,
        onActionNext: (skipExport: Boolean, draft: Draft?) -> Unit,
        releasePlayer: Boolean = true,
        extras: Bundle
    ) {
        // Duration limits apply only when preview is false. Minutes and seconds are truncated: a
        // 90000 ms maximum appears as 1 minute, and a 3000 ms minimum as 3 seconds.
        videoRanges.data.sumOf { it.providePlaybackDurationMs() }.let { totalDuration ->
            if (totalDuration > editorConfig.maxTotalVideoDurationMs && !preview) {
                val msg = context.getString(
                    R.string.err_videoeditor_invalid_duration_too_long,
                    TimeUnit.MILLISECONDS.toMinutes(editorConfig.maxTotalVideoDurationMs)
                )
                _errorMessage.value = Event(msg)
                return
            }

            if (totalDuration < editorConfig.minTotalVideoDurationMs && !preview) {
                val msg = context.getString(
                    R.string.err_videoeditor_invalid_duration_not_enough,
                    TimeUnit.MILLISECONDS.toSeconds(editorConfig.minTotalVideoDurationMs)
                )
                _errorMessage.value = Event(msg)
                return
            }
        }

        // When space runs out, the method only logs. No error message or next action is posted, so
        // the caller gets no callback.
        if (!hasEnoughSpaceForExport(videoRanges)) {
            SdkLogger.error(TAG, "!!! NOT ENOUGH SPACE TO EXPORT VIDEO !!!")
            return
        }

        // The export continues without a draft, and onActionNext receives a null draft.
        val noDraftAction: (skipExport: Boolean) -> Unit = {
            serializeAllEffects(coroutineScope) {
                setExportParams(videoRanges, releasePlayer)
                onActionNext(it, null)
            }
        }

        // Updates the draft if the current one is being edited, otherwise saves a new one. The
        // returned parent draft is passed to onActionNext.
        val updateDraft: (skipExport: Boolean) -> Unit = {
            serializeAllEffects(coroutineScope) {
                val currentDraft = if (shouldUpdateCurrentDraft()) {
                    updateCurrentDraft(extras)
                } else {
                    saveCurrentDraft(extras)
                }

                setExportParams(videoRanges, releasePlayer)
                onActionNext(it, currentDraft)
            }
        }

        if (saveDrafts) {
            // The draft config decides whether a draft is saved with no question asked, skipped,
            // or left to the user in a dialog.
            when(draftConfig) {
                DraftConfig.DISABLED -> EditorNextAction.DoActionNext {
                    noDraftAction(false)
                }.also {
                    _nextActionData.value = Event(it)
                }
                DraftConfig.ENABLED_SAVE_BY_DEFAULT -> EditorNextAction.DoActionNext {
                    updateDraft(false)
                }.also {
                    _nextActionData.value = Event(it)
                }
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT,
                DraftConfig.ENABLED_ASK_TO_SAVE -> {
                    // The dialog type tells the user whether an existing draft will be updated or
                    // a new one saved.
                    val draftAlertType = if (shouldUpdateCurrentDraft()) {
                        DraftAlertType.UPDATE
                    } else {
                        DraftAlertType.SAVE
                    }

                    // The first action saves the draft and passes skipExport as true only under
                    // ENABLED_ASK_IF_SAVE_NOT_EXPORT. The second action continues without a draft.
                    EditorNextAction.ShowDialog(
                        draftAlertType,
                        { updateDraft(draftConfig == DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT) },
                        { noDraftAction(false) }
                    ).also {
                        _nextActionData.value = Event(it)
                    }
                }
                else -> {}
            }
        } else {
            // With saveDrafts false, the draft config is ignored and export always continues
            // without a draft.
            EditorNextAction.DoActionNext {
                noDraftAction(false)
            }.also {
                _nextActionData.value = Event(it)
            }
        }
    }

    companion object {
        /**
         * Tag for the log entry written when there is not enough space.
         */
        private const val TAG = "ExportHelper"
    }
}
