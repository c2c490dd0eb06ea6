/*
 * Turns recorded video ranges into auto-cut themes and streams audio track downloads.
 * loadAutoCutThemes prepares the zip archive, asks the theme provider for theme JSON, parses each
 * theme, fetches track info for every theme at once, caches the full result in savedAutoCutThemes
 * and emits either Success with the visible themes or Error. The callback from the disposable is
 * handed to the theme provider along with the request. downloadAudioTrack merges a timed progress
 * counter with the data source's own download flow.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import android.os.SystemClock

import com.fenriro.sdk.core.effects.AutoCutRequest
import com.fenriro.sdk.core.effects.AutoCutVideoSource
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.domain.VideoRecordRange

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import org.json.JSONObject

internal class AutoCutThemesRepository internal constructor(
    private val themeProvider: ThemeProvider,
    private val themesJsonParser: AutoCutThemesJsonParser,
    private val dataSource: AutoCutDataSource
) {

    /**
     * Holds every theme that got track info in the last completed load, before the visible-count
     * cut; stays empty until a load reaches that step.
     */
    var savedAutoCutThemes: List<AutoCutTheme> = emptyList()

    // Emits simulated progress from 0 to 100 while the track is downloading
    private fun downloadingProgressFlow(trackId: String): Flow<DownloadState.Progress> =
        flow {
            var progress = 0
            // Inclusive bound gives 101 emissions (0..100); at 50 ms each, the counter reaches 100
            // after about five seconds and then completes.
            while (progress <= 100) {
                emit(DownloadState.Progress(trackId, progress))
                delay(SMOOTH_PROGRESS_REFRESH_TIMEOUT_MS)
                progress++
            }
        }

    /**
     * combine emits the latest pair whenever either side emits. While the real state is Progress,
     * the simulated percentage replaces it, and any other real state passes through unchanged.
     * Once the counter completes, its last value of 100 keeps being paired with later real states.
     */
    fun downloadAudioTrack(trackId: String, url: String): Flow<DownloadState> =
        downloadingProgressFlow(trackId)
            .combine(dataSource.downloadAudioTrack(trackId, url)) { downloadingProgress, downloadState ->
                if (downloadState is DownloadState.Progress) {
                    downloadingProgress
                } else {
                    downloadState
                }
            }
            .distinctUntilChanged()

    fun extractRecommendedSoundTrackId(track: AutoCutTrack): String =
        dataSource.extractRecommendedSoundTrackId(track)

    /**
     * flowOn moves the whole loading body, including the provider call and JSON parsing, onto the
     * IO dispatcher, while collectors stay on their own context.
     */
    fun loadAutoCutThemes(
        coroutineScope: CoroutineScope,
        context: Context,
        videos: List<VideoRecordRange>,
        autoCutProcessDisposable: AutoCutProcessDisposable
    ): Flow<AutoCutLoadingState> =
        loadThemesFlow(coroutineScope, context, videos, autoCutProcessDisposable.provideCallback())
            .flowOn(Dispatchers.IO)

    private fun loadThemesFlow(
        coroutineScope: CoroutineScope,
        context: Context,
        videos: List<VideoRecordRange>,
        shouldContinueProcessing: () -> Boolean
    ): Flow<AutoCutLoadingState> =
        flow {
            SdkLogger.debug("AutoCut", "Start loading themes")

            // Videos whose URI yields no file path are dropped. Milliseconds become seconds, so
            // playFromMs 1500 gives startTimeSec 1.5.
            val videoSources = videos.mapNotNull { video ->
                video.sourceUri.getFilePath(context)?.let { filePath ->
                    AutoCutVideoSource(
                        filePath = filePath,
                        startTimeSec = video.playFromMs / 1000f,
                        durationSec = video.providePlaybackDurationMs() / 1000f
                    )
                }
            }

            // Completes before ThemeParams reads the data source's segment and template paths.
            dataSource.downloadZipArchive()
            SdkLogger.debug("AutoCut", "Zip archive prepared")

            val autoCutRequest = AutoCutRequest(AUTO_CUT_ANALYZE_FRAME_POSITION_IN_SECOND, AUTO_CUT_NUM_MAX_THEMES)
            val themeParams = ThemeParams(videoSources, dataSource.segmentsPath, dataSource.templatesPath)

            // Each string is the JSON of an auto-cut theme
            val themesJsonStrings = themeProvider.provide(autoCutRequest, themeParams, shouldContinueProcessing)
                ?.filter { it.isNotEmpty() } ?: emptyList()

            val colorFilterEffectProviders = VideoEffectsHelper.takeAllFxEffectsAutoCut(context)
            val transitionEffectProviders = VideoEffectsHelper.takeAllTransitionEffectsAutoCut(context)

            // A malformed string makes JSONObject throw, which ends the flow through catch with an
            // Error carrying the exception message.
            val loadedThemes = themesJsonStrings.mapIndexed { themeIndex, themeJsonString ->
                val themeJson = JSONObject(themeJsonString)

                themesJsonParser.parse(themeJson, themeIndex, videos, colorFilterEffectProviders, transitionEffectProviders)
            }

            val startLoadingTime = SystemClock.elapsedRealtime()
            // All track info requests are started before any is awaited, so they run concurrently.
            // Awaiting them in list order keeps the results aligned with the theme order.
            loadedThemes.map { loadedTheme ->
                // async{} starts to execute data loading when coroutineScope is active
                coroutineScope.async(Dispatchers.IO) {
                    dataSource.getTrackInfo(loadedTheme.trackId)
                }
            }.mapIndexedNotNull { index, trackInfoDeferred ->
                val trackInfo = trackInfoDeferred.await()
                // A theme with null track info is dropped. mapIndexedNotNull still counts the
                // original positions, so index keeps pointing into loadedThemes.
                if (trackInfo != null) {
                    val loadedTheme = loadedThemes[index]
                    // Only the first theme's track is prepared, and only when its info exists and
                    // has a track. If that info is null, no track is prepared.
                    if (index == 0) {
                        trackInfo.track?.let { dataSource.prepareFirstTrack(coroutineScope, it) }
                    }
                    // Missing name, artist, track or image strings become empty strings.
                    AutoCutTheme(
                        loadedTheme.trackId,
                        loadedTheme.trackStart,
                        loadedTheme.trackEnd,
                        trackInfo.duration,
                        trackInfo.name ?: "",
                        trackInfo.artist ?: "",
                        trackInfo.track ?: "",
                        trackInfo.image ?: "",
                        loadedTheme.videos,
                        loadedTheme.effects
                    )
                } else {
                    SdkLogger.warning("AutoCut", "Unknown track info with index = $index")
                    null
                }
            }.also {
                SdkLogger.debug(
                    "AutoCut",
                    "Tracks info loaded = ${SystemClock.elapsedRealtime() - startLoadingTime} ms"
                )
            }
                .also {
                    // Caches the full list before it is cut to the visible count.
                    savedAutoCutThemes = it
                }
                .take(AUTO_CUT_NUM_VISIBLE_THEMES)
                .takeIf { it.isNotEmpty() }
                ?.let { themes ->
                    emit(AutoCutLoadingState.Success(themes))
                }
                ?: run {
                    // Reached only when the visible list is empty, meaning the provider returned
                    // no themes or none had track info, because the emit above returns Unit rather
                    // than null.
                    val errorMessage = "No available AutoCut themes!"
                    emit(AutoCutLoadingState.Error(errorMessage))
                }
        }.catch { exception ->
            emit(AutoCutLoadingState.Error(exception.message))
        }

    private companion object {
        /**
         * Delay between simulated progress steps.
         */
        const val SMOOTH_PROGRESS_REFRESH_TIMEOUT_MS = 50L
    }
}
