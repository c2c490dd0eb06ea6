package com.fenriro.sdk.veui.ui.music

import android.net.Uri
import android.os.SystemClock
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.ve.processing.FFmpegException
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.music.MusicEffectError
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.net.toFile

/**
 * Replaces the track's source with an equalized WAV copy; with a null effect the original file is
 * kept and the equalizer is cleared.
 */
internal suspend fun MusicEditorViewModel.applyEqualizerEffectCoroutine(
    track: EditorMusicEffect,
    effect: EqualizerEffect?
) {
    var inputFile: File = track.sourceUri.toFile()
    if (effect != null) {
        with(
            File(
                draftManager.getStorageProvider().sessionDir,
                "transformed_${inputFile.nameWithoutExtension}"
            )
        ) {
            // The per-track folder is emptied first, so earlier transformed copies of this track
            // are removed.
            deleteDir()
            mkdirs()
            // The elapsed-time suffix gives each output a new name.
            val outputFile = File(
                this,
                "transformed_${inputFile.nameWithoutExtension}_${SystemClock.elapsedRealtimeNanos()}.wav"
            )
            if (outputFile.exists()) outputFile.delete()
            outputFile.createNewFile()
            val applied = try {
                equalizer.apply(
                    inputFile,
                    outputFile,
                    effect.filterGraph
                )
            } catch (e: FFmpegException) {
                SdkLogger.error(
                    "MusicEditorViewModel",
                    "!!! Error compressed Native Libs. Check if native libs are linked. Check documentation !!!",
                    e
                )
                // The error is posted on the main dispatcher without being awaited; processing
                // continues with the original file.
                CoroutineScope(CoroutineDispatcherProvider.main).launch {
                    baseEffectError.value =
                        Event(MusicEffectError.VoiceEffectError)
                }
                false
            }
            // Fall back to the original file when the equalizer could not be applied
            inputFile = if (applied) outputFile else inputFile
        }
    }
    // updateEffect runs on the main dispatcher, after any file work above.
    withContext(CoroutineDispatcherProvider.main) {
        updateEffect(
            track.copy(
                sourceUri = Uri.fromFile(inputFile),
                equalizerEffect = effect
            )
        )
    }
}
