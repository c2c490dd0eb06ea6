package com.fenriro.sdk.audiobrowser

import android.app.Application
import android.content.Intent
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.domain.AutocutRecommendedSoundProvider
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryBottomSheet
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.testing.GalleryAudioHostActivity
import com.fenriro.sdk.testing.MusicHostFragment
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.musicServicesModule
import com.fenriro.sdk.testing.waitUntil
import com.fenriro.sdk.testing.writeWav
import localserver.LocalServer
import localserver.MusicLibraryRoutes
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
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.ref.WeakReference

/** The host's own music library (served by the local stand-in), opened for AutoCut's recommended sound. */
@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val root = File(app.cacheDir, "music-server").apply { mkdirs() }
    private val server = LocalServer(root).add(MusicLibraryRoutes("library", "X-User"))
    private lateinit var activity: GalleryAudioHostActivity
    private lateinit var host: MusicHostFragment

    @Before
    fun setUp() {
        goOnline(app)
        writeWav(File(root, "library/collections/Summer/Ann - Beach.wav"), 1.0)
        writeWav(File(root, "library/genres/Jazz/Bob - Night.wav"), 2.0)
        val urls = MusicLibraryRoutes.urls(server)
        val config = MusicLibraryConfig(
            authHeaderName = "X-User", authHeaderValue = "tester",
            allTracksUrl = urls.getValue("allTracksUrl"), homeUrl = urls.getValue("homeUrl"),
            collectionsUrl = urls.getValue("collectionsUrl"), genresUrl = urls.getValue("genresUrl"),
            collectionTracksUrl = urls.getValue("collectionTracksUrl"), genreTracksUrl = urls.getValue("genreTracksUrl"),
            favoriteTracksUrl = urls.getValue("favoriteTracksUrl"), addFavoriteTrackUrl = urls.getValue("addFavoriteTrackUrl"),
            removeFavoriteTrackUrl = urls.getValue("removeFavoriteTrackUrl"), recentTrackUrl = urls.getValue("recentTrackUrl"),
            searchTracksUrl = urls.getValue("searchTracksUrl"),
        )
        startKoin {
            androidContext(app)
            modules(AudioBrowserKoinModule().module, musicServicesModule(app, File(app.filesDir, "session")),
                module { single { config } })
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

    private fun open(): MusicLibraryBottomSheet {
        val provider = AutocutRecommendedSoundProvider()
        val request = provider.requestContent(app, ProvideTrackContract.createBundle(fromPositionMs = 0L))
        provider.handleResult(WeakReference(host), Intent((request as ContentFeatureProvider.Result.RequestUi).intent)) {}
        waitUntil { host.childFragmentManager.findFragmentByTag(MusicLibraryBottomSheet.TAG) != null }
        return host.childFragmentManager.findFragmentByTag(MusicLibraryBottomSheet.TAG) as MusicLibraryBottomSheet
    }

    @Test
    fun showsLibraryKeepsFavouritesAndAppliesTrack() {
        TestLicense.place()
        open()
        val vm = activity.getViewModel<MusicLibraryViewModel>()
        waitUntil { vm.homeData.value != null }
        val home = vm.homeData.value!!
        assertEquals(listOf("Beach", "Night"), home.trendingTracks.map { it.source.title })
        assertEquals(listOf("Summer"), home.playlists.map { it.data.title })
        assertEquals(listOf("Jazz"), home.genres.map { it.data.title })

        vm.onBookmarkTap(home.trendingTracks.last())
        waitUntil { vm.favoriteTracksData.value?.map { it.source.title } == listOf("Night") }

        vm.togglePlayback(home.trendingTracks.first(), MusicLibraryViewModel.PlaybackDataSource.HOME)
        vm.onTrackSelected(vm.homeData.value!!.trendingTracks.first())
        // the recommended sound is applied without cutting
        waitUntil { host.tracks.isNotEmpty() }
        val applied = host.tracks.single()!!
        assertEquals("Beach", applied.title)
        assertTrue(File(applied.localUri.path!!).readBytes()
            .contentEquals(File(root, "library/collections/Summer/Ann - Beach.wav").readBytes()))
    }

    @Test
    fun staysClosedWithoutLicence() {
        TestLicense.place(TestLicense.full().copy(supportsMusicLibrary = false))
        val sheet = open()
        waitUntil { sheet.childFragmentManager.fragments.any { it is ErrorMusicLibraryFragment } }
    }
}
