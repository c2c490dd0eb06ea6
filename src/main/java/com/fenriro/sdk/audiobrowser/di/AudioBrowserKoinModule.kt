/*
 * Builds the Koin definitions for the audio browser's data sources, mappers, network services and
 * view models. The V1 browser gets a Mubert-backed remote loader and a device loader, both looked
 * up by name. The music library and V2 browsers get their managers, repositories and downloaders
 * built fresh inside each view model definition, while the API services and configs they use are
 * shared singles. For both the V2 browser and AutoCut, the runtime type of the provider registered
 * as "musicTrackProvider" decides between the FeedFm stack and the Soundstripe stack.
 */
package com.fenriro.sdk.audiobrowser.di

import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfigProvider
import com.fenriro.sdk.audiobrowser.data.DeviceTrackLoader
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.GetPlayMusicMapper
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.feedfm.AutoCutFenriroTrackLoader
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmApiService
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmContentProvider
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmDownloader
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmManager
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmRepository
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.audiobrowser.mubert.MubertApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.MubertApiService
import com.fenriro.sdk.audiobrowser.mubert.MubertDownloader
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.RequestTracksMapper
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResultMapper
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryApiService
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryDownloader
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryManager
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryTrackLoader
import com.fenriro.sdk.audiobrowser.soundstripe.AutoCutSoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeDownloader
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeManager
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeRepository
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV1ViewModel
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.TrackCutViewModel
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import org.koin.android.ext.koin.androidContext
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Wraps one Koin module; each instance builds its own set of definitions in the property below.
 */
class AudioBrowserKoinModule {

    /**
     * Built once per instance of this class, when the instance is created. Loading two instances'
     * modules into one Koin container would register the same definitions twice.
     */
    val module = module {
        viewModel {
            // Gets the two TrackLoader singles through their qualifiers. The config is copied out
            // of the provider when each view model is created, so a later change to the provider
            // only reaches view models created afterwards.
            AudioBrowserV1ViewModel(
                    remoteTrackLoader = get<TrackLoader>(named("remoteTrackLoader")),
                    localTrackLoader = get<TrackLoader>(named("localTrackLoader")),
                    audioPlayer = get(),
                    downloadManager = get(),
                    trackHolder = get(),
                    connectionManager = get(),
                    trackDataValidator = get(),
                    durationFormatter = get(named("audioDurationFormatter")),
                    audioBrowserConfig = get<AudioBrowserConfigProvider>().config
            )
        }
        // This is the only SdkDownloadManager binding, and it is Mubert's. The music library,
        // FeedFm and Soundstripe downloaders are constructed directly below and never go through
        // this binding.
        single<SdkDownloadManager> {
            MubertDownloader(
                    mubertApiService = get(),
                    draftManager = get(),
                    exceptionParser = get()
            )
        }
        // There is only one ApiExceptionParser binding, so the Mubert parser is what every
        // downloader below receives as exceptionParser, including the music library, FeedFm and
        // Soundstripe ones.
        single<ApiExceptionParser> {
            MubertApiExceptionParser()
        }
        // The qualifier must match the name the V1 view model asks for. With an unmatched name,
        // resolution fails when that view model is created.
        single<TrackLoader>(named("remoteTrackLoader")) {
            // The three mapper names used here must match the qualifiers given to the mapper
            // singles further down. Without the names, Koin would find them only by their declared
            // generic types.
            MubertTrackLoader(
                    context = androidContext(),
                    mubertApiService = get(),
                    mubertApiConfig = get(),
                    getPlayMusicMapper = get(named("getPlayMusic")),
                    requestTrackMapper = get(named("requestTrack")),
                    trackStatusMapper = get(named("trackStatus")),
                    apiExceptionParser = get()
            )
        }
        // A device-side loader. The audio duration extractor is picked by name, just as the
        // duration formatter is.
        single<TrackLoader>(named("localTrackLoader")) {
            DeviceTrackLoader(
                    context = androidContext(),
                    draftManager = get(),
                    audioDurationExtractor = get(named("audioDurationExtractor"))
            )
        }
        // The music services' addresses: settings that default to the services' own, so that a
        // host (or a test's local server) can point them elsewhere.
        single(named("mubertEndpoint")) { MubertApiService.MUBERT_ENDPOINT }
        // Resolved by name in the SoundstripeApiService definition below.
        single(named("soundstripeBaseUrl")) { SoundstripeApiService.BASE_URL }
        // Resolved by name, passed as the third constructor argument of FeedFmApiService at the
        // end of the module.
        single(named("feedFmBaseUrl")) { FeedFmApiService.BASE_URL }
        // Positional first argument is the network interceptor; the endpoint comes from the
        // "mubertEndpoint" single above.
        single { MubertApiService(get(named("internetAvailabilityInterceptor")), endpoint = get(named("mubertEndpoint"))) }
        // Registered under both its full generic Mapper type and a name, so the loader's named
        // lookup picks exactly this mapper.
        single<Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>>(named("getPlayMusic")) {
            GetPlayMusicMapper(get(), get())
        }
        // Maps a track request response to the list of generation tasks.
        single<Mapper<RequestTrackResponse, List<GenerateTrackTask>>>(named("requestTrack")) {
            RequestTracksMapper(get())
        }
        // Shares its result type with the request mapper, so only the qualifier tells the two
        // apart.
        single<Mapper<TrackStatusResponse, List<GenerateTrackTask>>>(named("trackStatus")) {
            TrackStatusResultMapper(get())
        }
        // One shared MubertApiConfig, passed to the remote loader.
        single { MubertApiConfig() }
        // The provider is a single holding a mutable config that starts as REMOTE_LOCAL. Any code
        // that sets it changes what every V1 view model created afterwards receives.
        single<AudioBrowserConfigProvider> {
            object : AudioBrowserConfigProvider {
                override var config: AudioBrowserConfig = AudioBrowserConfig.REMOTE_LOCAL
            }
        }

        // The same MusicLibraryConfig instance reaches the API service, the track loader and the
        // music library view model.
        single { MusicLibraryConfig() }

        // Uses the same named interceptor as the other API services.
        single {
            MusicLibraryApiService(
                    networkAvailabilityInterceptor = get(named("internetAvailabilityInterceptor")),
                    musicLibraryConfig = get(),
            )
        }

        // The manager, track loader and downloader are created anew for each view model and are
        // not registered. Each MusicLibraryViewModel therefore owns its own chain, while the API
        // service and config inside it stay shared.
        viewModel {
            MusicLibraryViewModel(
                    audioBrowserManager = MusicLibraryManager(
                            MusicLibraryTrackLoader(
                                    musicLibraryApiService = get(),
                                    musicLibraryConfig = get(),
                                    sdkDownloadManager = MusicLibraryDownloader(
                                            musicLibraryApiService = get(),
                                            draftManager = get(),
                                            exceptionParser = get(),
                                    )
                            ),
                    ),
                    durationFormatter = get(named("audioDurationFormatter")),
                    audioPlayer = get(),
                    musicDataExtractor = get(),
                    musicLibraryConfig = get(),
                    trackDataValidator = get(),
                    connectionManager = get(),
            )
        }

        // The base URL comes from the "soundstripeBaseUrl" single, so overriding that single
        // redirects this service.
        single {
            SoundstripeApiService(
                    networkAvailabilityInterceptor = get(named("internetAvailabilityInterceptor")),
                    baseUrl = get(named("soundstripeBaseUrl"))
            )
        }
        // As a single, this evaluates the token once, on first resolution, and keeps those headers
        // for the container's lifetime. The V2 view model's downloader, by contrast, reads the
        // token anew on each creation.
        single {
            FeedFmContentProvider(
                    service = get(),
                    headers = mapOf("API_KEY" to FenriroLicenseManager.token)
            )
        }
        viewModel {
            // The manager is picked by the runtime type of the provider registered under
            // "musicTrackProvider", checked each time this view model is created: a
            // FenriroMusicProvider gets the FeedFm stack and anything else gets Soundstripe.
            val contentProvider = get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider"))
            // The token is read on every view model creation, so the FeedFm downloader gets
            // whatever FenriroLicenseManager holds at that moment.
            val headers = mapOf("API_KEY" to FenriroLicenseManager.token)
            // The chosen manager and everything below it are new for each view model. Only the
            // services, the content provider and the shared helpers fetched with get() are reused.
            AudioBrowserV2ViewModel(
                    audioBrowserManager = if (contentProvider is FenriroMusicProvider) {
                        // Here the repository receives both the FeedFm service and a content
                        // provider from the container, plus a downloader carrying the per-creation
                        // API_KEY headers.
                        FeedFmManager(
                                audioRepository = FeedFmRepository(
                                        service = get(),
                                        contentProvider = get(),
                                        sdkDownloadManager = FeedFmDownloader(
                                                service = get(),
                                                draftManager = get(),
                                                exceptionParser = get(),
                                                headers = headers
                                        )
                                ),
                                resources = androidContext().resources
                        )
                    } else {
                        // This branch carries no license headers. Its repository and downloader
                        // both use the Soundstripe service single.
                        SoundstripeManager(
                                audioRepository = SoundstripeRepository(
                                        service = get(),
                                        sdkDownloadManager = SoundstripeDownloader(
                                                soundstripeApiService = get(),
                                                draftManager = get(),
                                                exceptionParser = get(),
                                        )
                                )
                        )
                    },
                    trackDataValidator = get(),
                    audioPlayer = get(),
                    durationFormatter = get(named("audioDurationFormatter")),
                    musicDataExtractor = get(),
                    connectionManager = get(),

                    )
        }
        // Needs only the shared player and the named duration formatter.
        viewModel {
            TrackCutViewModel(
                    audioPlayer = get(),
                    durationFormatter = get(named("audioDurationFormatter")),
            )
        }
        // Positional arguments after the context are the named interceptor, then the base URL from
        // the "feedFmBaseUrl" single.
        single { FeedFmApiService(context = androidContext(), get(named("internetAvailabilityInterceptor")), get(named("feedFmBaseUrl"))) }
        // AutoCut's recommended sound comes from the music service the V2 browser uses.
        factory<AutoCutTrackLoader> {
            // Being a factory, this checks the provider's runtime type on each resolution and
            // returns a new loader each time. It applies the same FenriroMusicProvider test that
            // the V2 view model definition uses.
            if (get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) is FenriroMusicProvider) {
                // The content provider here is resolved from the container by the parameter's
                // type.
                AutoCutFenriroTrackLoader(contentProvider = get())
            } else {
                // Takes the Soundstripe API service single, the same one the V2 browser's
                // Soundstripe branch uses.
                AutoCutSoundstripeTrackLoader(soundstripeApi = get())
            }
        }
    }

    companion object {
        private const val LOG_TAG = "AudioBrowserKoinModule"
    }
}
