package com.fenriro.sdk.audiobrowser

import android.app.Application
import android.content.Intent
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeProvider
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2BottomSheet
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.testing.MusicHostFragment
import com.fenriro.sdk.testing.GalleryAudioHostActivity
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.musicServicesModule
import org.koin.java.KoinJavaComponent.getKoin
import com.fenriro.sdk.testing.waitUntil
import com.fenriro.sdk.testing.writeWav
import localserver.LocalServer
import localserver.SoundstripeRoutes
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
        goOnline(app)
        writeWav(File(root, "soundstripe/playlists/Chill/Ann - Morning.wav"), 1.0)
        writeWav(File(root, "soundstripe/genre/rock/Bob - Highway.wav"), 2.0)
        startKoin {
            androidContext(app)
            modules(AudioBrowserKoinModule().module, musicServicesModule(app, storage), module {
                single { SoundstripeApiService(get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
                single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { SoundstripeProvider() }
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
