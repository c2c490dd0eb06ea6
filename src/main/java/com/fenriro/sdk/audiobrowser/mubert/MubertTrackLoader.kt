/*
 * Loads music categories and generated tracks from the Mubert API for an audio browser and turns
 * failures into Result.Failure values. loadCategories fetches an access token and the channel tree
 * once, keeps both in fields, and answers later calls from that tree with a title filter.
 * loadTracks asks the API to generate tracks for a TRACKS category, polls their status every 500
 * ms until each is DONE, and turns their URLs into remote track entries appended to an expiring
 * per-category cache. loadCategories has to succeed before loadTracks, because loading categories
 * is the only path that sets mubertPAT.
 */
package com.fenriro.sdk.audiobrowser.mubert

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.collection.ExpiringLruCache
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.get
import com.fenriro.sdk.core.ext.put
import com.fenriro.sdk.core.ext.search
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.net.ConnectException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Implements TrackLoader on top of the Mubert service, using the three mappers to turn raw
 * responses into a category tree and lists of generation tasks.
 */
class MubertTrackLoader(
    private val context: Context,
    private val mubertApiService: MubertApiService,
    private val mubertApiConfig: MubertApiConfig,
    private val getPlayMusicMapper: Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>,
    private val requestTrackMapper: Mapper<RequestTrackResponse, List<GenerateTrackTask>>,
    private val trackStatusMapper: Mapper<TrackStatusResponse, List<GenerateTrackTask>>,
    private val apiExceptionParser: ApiExceptionParser,
) : TrackLoader {

    companion object {
        private const val LOG_TAG = "MubertTrackLoader"
        /**
         * The cache holds track lists for at most 10 categories, and each entry expires 10 minutes
         * after it is stored.
         */
        private const val MAX_CACHED_GROUPS = 10
        private val TRACK_EXPIRATION_TIME_MS = TimeUnit.MINUTES.toMillis(10)

        private const val KEY_MUBERT_ID = "KEY_MUBERT_ID"
        /**
         * Pause in milliseconds between two track status polls.
         */
        private const val CHECK_STATUS_DELAY = 500L
    }

    /**
     * Set by getMubertPAT and sent with every later request; it becomes an empty string when the
     * response has no pat.
     */
    private lateinit var mubertPAT: String
    /**
     * Assigned only after a successful load and never reset, so a failed load is retried on the
     * next call and a successful one is reused.
     */
    private lateinit var categoriesTree: GenericTree<TrackCategory>
    /**
     * Holds the full accumulated track list per category; loadTracksInternal reads it to append
     * new tracks after the old ones.
     */
    private var trackListCache =
        ExpiringLruCache<TrackCategory, List<DurationTrackData>>(
            MAX_CACHED_GROUPS,
            TRACK_EXPIRATION_TIME_MS
        )

    /**
     * A null category returns every group one level below the channels; otherwise it returns the
     * children of the matching node, and an unknown node gives an empty list.
     */
    override suspend fun loadCategories(
        category: TrackCategory?,
        sortOder: SortOrder,
        filter: String
    ): Result<List<TrackCategory>> = withContext(Dispatchers.IO) {
        // A failure returns early without assigning the tree, so the lateinit stays uninitialized
        // and the next call tries again.
        if (!::categoriesTree.isInitialized) {
            categoriesTree = when (val loadCategoriesResult = loadCategoriesInternal()) {
                is Result.Failure -> {
                    return@withContext loadCategoriesResult
                }
                is Result.Data -> {
                    loadCategoriesResult.data
                }
            }
        }

        // With a tree of root, then channels, then groups, a null category flattens the children
        // of every channel into one list of groups.
        val categories = if (category == null) {
            // get all groups
            categoriesTree.root.children
                .map { channel -> channel.children }
                .flatten()
        } else {
            categoriesTree.find(category)?.children
        }?.map { it.data } ?: emptyList<TrackCategory>()

        Result.Data(categories.filter { it.title.search(filter) })
    }

    /**
     * Fetches the token first because the channel request carries it, then maps the channel
     * response into the category tree.
     */
    private suspend fun loadCategoriesInternal(): Result<GenericTree<TrackCategory>> =
        makeSafeApiCall {
            getMubertPAT()
            val requestParams =
                GetPlayMusicRequestParams(params = BaseParams(mubertPAT = mubertPAT))
            val timeBeforeLoad = SystemClock.elapsedRealtime()
            val trackCategoriesResponse =
                mubertApiService.mubertApi.loadChannels(requestParams)
            SdkLogger.debug(
                LOG_TAG,
                "Categories loaded. Time = ${SystemClock.elapsedRealtime() - timeBeforeLoad} ms"
            )
            getPlayMusicMapper.map(trackCategoriesResponse)
        }

    override suspend fun loadTracks(
        category: TrackCategory?,
        type: TrackType,
        sortOder: SortOrder,
        filter: String,
        offset: Int,
        limit: Int,
    ): Result<List<DurationTrackData>> = withContext(Dispatchers.IO) {
        // Tracks are generated per playlist, so a missing category fails at once with Unknown.
        if (category == null) {
            return@withContext Result.Failure(TrackLoadingException.Unknown())
        }

        // A positive offset asks for more tracks to be generated and appended
        if ((offset > 0) || trackListCache[category]?.isNotEmpty() != true) {
            when (val loadTrackResult = loadTracksInternal(category)) {
                is Result.Failure -> return@withContext loadTrackResult
                is Result.Data -> {
                    // The stored list already contains the old tracks plus the new ones, so
                    // replacing the entry appends rather than loses data.
                    trackListCache[category] = loadTrackResult.data
                }
            }
        }

        // Offset and limit only decide whether to generate more tracks; the whole cached list is
        // returned after the title filter.
        val tracks = trackListCache[category] ?: emptyList()

        Result.Data(
            data = tracks.filter { it.title.search(filter) }
        )
    }

    /**
     * Chains generation and status polling, then builds track entries; any exception inside is
     * mapped by makeSafeApiCall.
     */
    private suspend fun loadTracksInternal(category: TrackCategory?): Result<List<DurationTrackData>> =
        makeSafeApiCall {
            if (category == null) return@makeSafeApiCall Result.Failure(TrackLoadingException.Unknown())

            // The start time is kept for the final log, so the logged total covers generation and
            // polling together.
            var loadingStartTime = SystemClock.elapsedRealtime()
            val generatedTrackResult = generateTracks(category)
            SdkLogger.debug(
                LOG_TAG,
                "Generate tracks. Time = ${SystemClock.elapsedRealtime() - loadingStartTime} ms"
            )
            when (generatedTrackResult) {
                is Result.Failure -> Result.Failure(generatedTrackResult.exception)
                is Result.Data -> with(waitForTracksGenerated(generatedTrackResult)) {
                    when (this) {
                        is Result.Failure -> {
                            Result.Failure(this.exception)
                        }
                        is Result.Data -> {
                            // An empty result ends with EmptyCategory, which also happens when
                            // none of the polled tasks match the requested ids.
                            if (this.data.isEmpty()) {
                                return@makeSafeApiCall Result.Failure(TrackLoadingException.EmptyCategory())
                            }
                            // New titles continue the numbering of the cached tracks: with 3
                            // cached and 2 new, they become Track 4 and Track 5. A configured
                            // duration of 30 seconds becomes 30000 ms.
                            val oldTracks =
                                trackListCache[category]?.toMutableList() ?: mutableListOf()
                            val newTracks: MutableList<DurationTrackData> = this.data
                                .mapIndexed { index: Int, generateTrackTask: GenerateTrackTask ->
                                    DurationTrackData.createRemote(
                                        title = "Track ${index + 1 + oldTracks.size}",
                                        uri = Uri.parse(generateTrackTask.url),
                                        durationMs = TimeUnit.SECONDS.toMillis(
                                            mubertApiConfig.generatedTrackDurationSec
                                        )
                                    )
                                }.toMutableList()

                            oldTracks.addAll(newTracks)

                            SdkLogger.debug(
                                LOG_TAG,
                                "Tracks ${oldTracks.size} loaded. Time = ${SystemClock.elapsedRealtime() - loadingStartTime} ms"
                            )
                            Result.Data(oldTracks)
                        }
                    }
                }
            }
        }

    /**
     * Returns true only when every task is DONE; an empty list counts as complete.
     */
    private fun generatingTracksComplete(checkedTracks: List<GenerateTrackTask>): Boolean {
        checkedTracks.forEach {
            if (it.status != GenerateStatus.DONE) return false
        }
        return true
    }

    /**
     * Wait for all tracks in [generatedTracksResult] to be generated.
     */
    private suspend fun waitForTracksGenerated(generatedTracksResult: Result<List<GenerateTrackTask>>): Result<List<GenerateTrackTask>> {
        // The cast relies on the caller passing a Result.Data, which loadTracksInternal does.
        val tracks = (generatedTracksResult as Result.Data).data.map { it.id }

        // If generation already finished in the first response, no status polling is needed.
        if (generatingTracksComplete(generatedTracksResult.data)) {
            return Result.Data(generatedTracksResult.data)
        }

        var checkedTracks: List<GenerateTrackTask> = emptyList()
        var checkStatusResult: Result<List<GenerateTrackTask>>
        do {
            // The status response covers every task for the token, so the filter keeps only the
            // ids requested in this round.
            checkStatusResult = checkTracksStatus(tracks.toHashSet())
            if (checkStatusResult is Result.Failure)
                return Result.Failure(checkStatusResult.exception)

            checkedTracks = (checkStatusResult as Result.Data).data
                .filter { tracks.contains(it.id) }

            // The loop ends only when all matching tasks are DONE or a status call fails; between
            // polls it waits 500 ms.
            if (!generatingTracksComplete(checkedTracks)) {
                delay(CHECK_STATUS_DELAY)
            }
        } while (!generatingTracksComplete(checkedTracks))

        return Result.Data(checkedTracks)
    }

    /**
     * Builds the token request from the stored device id and the license and token from the
     * config; network exceptions propagate to the makeSafeApiCall that wraps the caller.
     */
    private suspend fun getMubertPAT() {
        val requestParams =
            GetPATRequest.GetPatRequestParams(
                params = GetPATRequest.RequestPATParams(
                    customId = getUUID(),
                    license = mubertApiConfig.mubertLicence,
                    token = mubertApiConfig.mubertToken,
                )
            )

        mubertPAT = mubertApiService.mubertApi.getPAT(requestParams).data?.pat ?: ""
    }

    /**
     * The first call creates a 32-character id (a 36-character UUID minus its 4 dashes) and stores
     * it in the "mubert_settings" preferences; later calls reuse that stored id.
     */
    private fun getUUID(): String {
        val sharedPref = context.getSharedPreferences("mubert_settings", Context.MODE_PRIVATE)
        return if (sharedPref.contains(KEY_MUBERT_ID)) {
            sharedPref.get(KEY_MUBERT_ID, "")
        } else {
            UUID.randomUUID().toString().replace("-", "").also {
                sharedPref.put(KEY_MUBERT_ID, it)
            }
        }
    }

    override val hasCategories: Boolean
        get() = true

    /**
     * The require throws IllegalArgumentException for a null or non-TRACKS category; the
     * surrounding makeSafeApiCall turns it into Unknown.
     */
    private suspend fun generateTracks(category: TrackCategory?): Result<List<GenerateTrackTask>> =
        withContext(Dispatchers.IO) {
            require(category != null && category.type == TrackCategory.Type.TRACKS)

            val selectedCategory = category.getParentByType(TrackCategory.Type.CATEGORY)
            val selectedGroup = category.getParentByType(TrackCategory.Type.GROUPS)
            // Joins the ids of the CATEGORY parent, the GROUPS parent and this category with dots,
            // such as "1.2.3"; a missing parent puts "null" in its place through the string
            // template.
            val selectedPlaylist = "${selectedCategory?.id}.${selectedGroup?.id}.${category.id}"

            SdkLogger.debug(
                LOG_TAG,
                "Generate tracks: category = ${selectedCategory?.title}, group = ${selectedGroup?.title}, playlist = $selectedPlaylist, duration = ${mubertApiConfig.generatedTrackDurationSec}"
            )

            // All numeric settings are sent to the API as strings.
            val requestTrackParams = RequestTrackParams(
                mubertPAT = mubertPAT,
                playlist = selectedPlaylist,
                duration = mubertApiConfig.generatedTrackDurationSec.toString(),
                format = mubertApiConfig.generatedTrackFormat,
                intencity = mubertApiConfig.generatedTrackIntencity,
                bitrate = mubertApiConfig.generateTrackBitrate.toString(),
                tracksCount = mubertApiConfig.generatedTracksAmount.toString()
            )
            val requestTrackRequestParams = RequestTrackRequestParams(params = requestTrackParams)

            val requestTracksStartTime = SystemClock.elapsedRealtime()
            val requestTracksResponse = requestTracks(requestTrackRequestParams)

            SdkLogger.debug(
                LOG_TAG,
                "Request tracks : tracks number = ${mubertApiConfig.generatedTracksAmount}, time = ${SystemClock.elapsedRealtime() - requestTracksStartTime} ms"
            )
            requestTrackMapper.map(requestTracksResponse)
        }

    /**
     * Performs the raw track generation request on the IO dispatcher and returns the unmapped
     * response.
     */
    internal suspend fun requestTracks(params: RequestTrackRequestParams): RequestTrackResponse =
        coroutineScope {
            withContext(Dispatchers.IO) {
                mubertApiService.mubertApi.requestTracks(params)
            }
        }

    /**
     * The request carries only the token; requestedTrackIds are used only to shorten the debug
     * output.
     */
    private suspend fun checkTracksStatus(requestedTrackIds: Set<String>): Result<List<GenerateTrackTask>> {
        val checkStatusStartTime = SystemClock.elapsedRealtime()
        val trackStatusRequestParams = TrackStatusRequestParams(
            params = BaseParams(
                mubertPAT = mubertPAT
            )
        )
        return withContext(Dispatchers.IO) {
            val trackStatusResponse =
                mubertApiService.mubertApi.getTrackStatus(trackStatusRequestParams)
            SdkLogger.debug(
                LOG_TAG,
                "Check tracks status. Time = ${SystemClock.elapsedRealtime() - checkStatusStartTime} ms; response = [${
                    trackStatusResponse.debugInfo(requestedTrackIds)
                }]"
            )
            return@withContext trackStatusMapper.map(trackStatusResponse)
        }
    }

    /**
     * Runs the block on IO and converts exceptions: HTTP errors go through apiExceptionParser with
     * their code and message, network unavailability and connection failures become
     * ConnectionError, and any other Exception becomes Unknown.
     */
    private suspend fun <T> makeSafeApiCall(block: suspend () -> Result<T>): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                block()
            } catch (e: HttpException) {
                SdkLogger.warning(LOG_TAG, "Mubert api error", e)
                Result.Failure(apiExceptionParser.parse(ApiException(e.code(), e.message())))
            } catch (e: VideoEditorNetworkUnavailableException) {
                SdkLogger.warning(LOG_TAG, "Mubert api error", e)
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: ConnectException) {
                SdkLogger.warning(LOG_TAG, "Mubert api error", e)
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                SdkLogger.warning(LOG_TAG, "Mubert api error", e)
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
}
