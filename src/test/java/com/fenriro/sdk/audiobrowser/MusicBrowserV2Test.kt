package com.fenriro.sdk.audiobrowser

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeProvider
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2BottomSheet
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.testing.MusicHostFragment
import com.fenriro.sdk.testing.GalleryAudioHostActivity
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.double
import com.fenriro.sdk.testing.waitUntil
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.util.InternetAvailabilityInterceptor
import kotlinx.coroutines.flow.MutableStateFlow
import localserver.LocalServer
import localserver.SoundstripeRoutes
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.ref.WeakReference

/** Music browser V2 on the Soundstripe gateway (served by the local stand-in), in its host. */
@RunWith(RobolectricTestRunner::class)
class MusicBrowserV2Test {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val root = File(app.cacheDir, "music-server").apply { mkdirs() }
    private val storage = File(app.filesDir, "session").apply { mkdirs() }
    private val server = LocalServer(root).add(SoundstripeRoutes("soundstripe"))
    private lateinit var activity: GalleryAudioHostActivity
    private lateinit var host: MusicHostFragment

    @Before
    fun setUp() {
        writeWav(File(root, "soundstripe/playlists/Chill/Ann - Morning.wav"), 1.0)
        writeWav(File(root, "soundstripe/genre/rock/Bob - Highway.wav"), 2.0)
        startKoin {
            androidContext(app)
            modules(AudioBrowserKoinModule().module, module {
                single<Interceptor>(named("internetAvailabilityInterceptor")) {
                    InternetAvailabilityInterceptor(app.getSystemService(ConnectivityManager::class.java))
                }
                single { SoundstripeApiService(get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
                single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { SoundstripeProvider() }
                factory(named("audioDurationFormatter")) { DurationFormatter() }
                factory<ImageLoader> { double() }
                single<AudioPlayer> { double() }
                single<MusicDataExtractor> { double() }
                single<TrackDataValidator> { double("validateByUri" to { TrackDataValidationResult.ACCEPTABLE }) }
                single<ConnectionManager> { double("getHasConnection" to { MutableStateFlow(ConnectionState.CONNECTED) }) }
                single<DraftManager> {
                    double("getStorageProvider" to {
                        double<MediaSessionStorageProvider>("getAudioDir" to { File(storage, "audio").apply { mkdirs() } })
                    })
                }
            })
        }
        activity = Robolectric.buildActivity(GalleryAudioHostActivity::class.java).setup().get()
        host = MusicHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
    }

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        server.close()
        root.deleteRecursively()
    }

    private fun openBrowser(): AudioBrowserV2BottomSheet {
        val provider = getKoin().get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider"))
        val extras = ProvideTrackContract.createBundle(requireCutting = false, fromPositionMs = 0L)
        val request = provider.requestContent(app, extras) as ContentFeatureProvider.Result.RequestUi
        provider.handleResult(WeakReference(host), Intent(request.intent)) {}
        waitUntil { host.childFragmentManager.findFragmentByTag("AudioBrowserV2") != null }
        return host.childFragmentManager.findFragmentByTag("AudioBrowserV2") as AudioBrowserV2BottomSheet
    }

    @Test
    fun browsesSearchesDownloadsAndAppliesTrack() {
        TestLicense.place()
        openBrowser()
        // the sheet shares its view model with the activity
        val vm = activity.getViewModel<AudioBrowserV2ViewModel>()
        waitUntil { vm.mainPageTracksData.value?.isNotEmpty() == true && vm.mainPagePlaylistsData.value != null }
        assertEquals(listOf("Highway", "Morning"), vm.mainPageTracksData.value!!.map { it.source.title }.sorted())
        assertEquals(listOf("Chill"), vm.mainPagePlaylistsData.value!!.map { it.data.title })

        vm.searchTracks("bob", loadFirstPage = true)
        waitUntil { vm.tracksData.value?.size == 1 }
        val track = vm.tracksData.value!!.single()
        assertEquals("Highway", track.source.title)

        vm.togglePlayback(track)
        vm.trackAdapterCallback.onTrackSelected(vm.tracksData.value!!.single())
        waitUntil { host.tracks.isNotEmpty() }
        val applied = host.tracks.single()!!
        assertEquals("Highway", applied.title)
        assertTrue(File(applied.localUri.path!!).readBytes()
            .contentEquals(File(root, "soundstripe/genre/rock/Bob - Highway.wav").readBytes()))
    }

    @Test
    fun opensOnErrorScreenWithoutLicence() {
        TestLicense.place(TestLicense.full().copy(supportsSoundstripe = false, supportsFeedFM = false))
        val sheet = openBrowser()
        waitUntil { sheet.childFragmentManager.fragments.any { it is ErrorMusicLibraryFragment } }
    }
}
