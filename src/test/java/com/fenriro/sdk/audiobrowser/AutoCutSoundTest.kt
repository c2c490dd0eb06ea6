package com.fenriro.sdk.audiobrowser

import android.app.Application
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmApiService
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.musicServicesModule
import com.fenriro.sdk.testing.writeWav
import kotlinx.coroutines.runBlocking
import localserver.FeedFmRoutes
import localserver.LocalServer
import localserver.MusicFiles
import localserver.SoundstripeRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** AutoCut's recommended sound, looked up on the music service the app uses (Feed.fm or Soundstripe). */
@RunWith(RobolectricTestRunner::class)
class AutoCutSoundTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val root = File(app.cacheDir, "music-server").apply { mkdirs() }
    private val server = LocalServer(root).add(FeedFmRoutes("feedfm")).add(SoundstripeRoutes("soundstripe"))

    @Before
    fun setUp() {
        goOnline(app)
        writeWav(File(root, "feedfm/genres/Pop/Cat - Sunny.wav"), 3.0)
        writeWav(File(root, "soundstripe/genre/rock/Bob - Highway.wav"), 2.0)
        TestLicense.place()
    }

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        server.close()
        root.deleteRecursively()
    }

    private fun loader(provider: ContentFeatureProvider<TrackData, Fragment>): AutoCutTrackLoader {
        startKoin {
            androidContext(app)
            modules(AudioBrowserKoinModule().module, musicServicesModule(app, File(app.filesDir, "session")), module {
                single { SoundstripeApiService(get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
                single { FeedFmApiService(app, get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
                single(named("musicTrackProvider")) { provider }
            })
        }
        return getKoin().get()
    }

    @Test
    fun findsRecommendedSoundOnFeedFm() = runBlocking {
        val loader = loader(FenriroMusicProvider())
        val info = loader.getTrackInfo(MusicFiles.id("Cat - Sunny.wav"))!!
        assertEquals("Sunny", info.name)
        assertEquals("Cat", info.artist)
        assertEquals(3000L, info.duration)
        assertEquals(server.url("feedfm/genres/Pop/Cat - Sunny.wav"), info.track)
        assertNull(loader.getTrackInfo("unknown"))
    }

    @Test
    fun findsRecommendedSoundOnSoundstripeOnlyWithLicence() = runBlocking {
        val loader = loader(SoundstripeProvider())
        val info = loader.getTrackInfo(MusicFiles.id("Bob - Highway.wav"))!!
        assertEquals("Highway", info.name)
        assertEquals("Bob", info.artist)
        assertEquals(2000L, info.duration)

        TestLicense.place(TestLicense.full().copy(supportsSoundstripe = false))
        assertNull(loader.getTrackInfo(MusicFiles.id("Bob - Highway.wav")))
    }
}

