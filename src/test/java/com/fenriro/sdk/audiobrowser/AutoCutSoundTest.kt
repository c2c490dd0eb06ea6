/*
 * Checks that the AutoCut track loader, resolved from Koin once the host's music config is set,
 * turns a track id into a name, artist, duration and URL on whichever music service the config's
 * source names. One local server serves WAV files written under a cache folder, with each service
 * under its own prefix. The tests expect a file named "Artist - Title.wav" to give that artist and
 * title. setUp writes both files, and tearDown closes the server and deletes the folder.
 */
package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.hostMusic
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.flow.FlowTesting
import java.io.File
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
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * AutoCut's recommended sound, looked up on the music service the host's config names (Feed.fm or
 * Soundstripe), as the host example's Koin modules join them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class AutoCutSoundTest {

    private val app get() = FlowTesting.app
    private val root by lazy { File(app.cacheDir, "music-server").apply { mkdirs() } }
    /**
     * Lazy, so it is built only when a test first uses it, after setUp has prepared the app's
     * cache folder.
     */
    private val server by lazy { LocalServer(root).add(FeedFmRoutes("feedfm")).add(SoundstripeRoutes("soundstripe")) }

    @Before
    fun setUp() {
        FlowTesting.setUp()
        goOnline(app)
        writeWav(File(root, "feedfm/genres/Pop/Cat - Sunny.wav"), 3.0)
        writeWav(File(root, "soundstripe/genre/rock/Bob - Highway.wav"), 2.0)
    }

    @After
    fun tearDown() {
        FlowTesting.tearDown()
        server.close()
        root.deleteRecursively()
    }

    private fun loader(source: String): AutoCutTrackLoader {
        // The config is set before the Koin lookup below, which then yields a loader for this
        // source.
        hostMusic("""{"audioBrowser": {"source": "$source"}, "aiClipping": {"audioDataUrl": "${server.url("data")}", "audioTracksUrl": "${server.url("tracks")}"}}""", server)
        return getKoin().get()
    }

    @Test
    fun findsRecommendedSoundOnFeedFm() = runBlocking {
        val loader = loader("fenriroMusic")
        val info = loader.getTrackInfo(MusicFiles.id("Cat - Sunny.wav"))!!
        assertEquals("Sunny", info.name)
        assertEquals("Cat", info.artist)
        assertEquals(3000L, info.duration)
        assertEquals(server.url("feedfm/genres/Pop/Cat - Sunny.wav"), info.track)
        assertNull(loader.getTrackInfo("unknown"))
    }

    @Test
    fun findsRecommendedSoundOnSoundstripeOnlyWithLicence() = runBlocking {
        val loader = loader("soundstripe")
        val info = loader.getTrackInfo(MusicFiles.id("Bob - Highway.wav"))!!
        assertEquals("Highway", info.name)
        assertEquals("Bob", info.artist)
        assertEquals(2000L, info.duration)

        // The licence changes after the loader was obtained, so the null shows that each lookup
        // checks the licence again.
        TestLicense.place(TestLicense.full().copy(supportsSoundstripe = false))
        assertNull(loader.getTrackInfo(MusicFiles.id("Bob - Highway.wav")))
    }
}
