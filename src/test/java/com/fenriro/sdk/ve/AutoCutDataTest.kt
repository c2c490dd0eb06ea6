/*
 * Tests the AutoCut data layer against a LocalServer with AutoCutRoutes, which answers from files
 * the tests write under the cache folder. Covered here: AutoCutDataSource unpacking the data zip
 * and downloading a track, the API filtering the requested track ids, and AutoCutThemesRepository
 * reporting that no theme is available. Network state is set through Robolectric's connectivity
 * shadow, and InternetAvailabilityInterceptor turns a network without internet into the editor's
 * no-connection error. One test starts Koin with the host example's modules to follow the
 * connection manager from a new network to CONNECTED, and stops Koin even when that fails. The
 * last test checks how the theme parser cuts one segment across three clips.
 */
package com.fenriro.sdk.ve

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutLoadingState
import com.fenriro.sdk.ve.data.autocut.AutoCutProcessDisposable
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.data.autocut.SelectedTracksRequestBody
import com.fenriro.sdk.ve.domain.EmptyThemeProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.util.InternetAvailabilityInterceptor
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import localserver.AutoCutRoutes
import localserver.LocalServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * AutoCut data against the local AutoCut stand-in: the themes' data zip, the tracks list and a track
 * download, all made from the files of the server folder.
 */
@RunWith(RobolectricTestRunner::class)
class AutoCutDataTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The server's folder lives in the cache dir; tests write files into it after the server is
     * created, so the routes read them when a request arrives.
     */
    private val root = File(app.cacheDir, "autocut-server")
    /**
     * AutoCutRoutes is mounted under the autocut prefix, which is why every file path below starts
     * with autocut/.
     */
    private val server = LocalServer(root.apply { mkdirs() }).add(AutoCutRoutes("autocut"))

    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!

    /**
     * Replaces the active network's capabilities: true adds INTERNET, while false keeps the
     * network but without that capability, which the interceptor treats as no connection.
     */
    private fun online(internet: Boolean) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * Every test starts online; the offline test switches the network off itself.
     */
    @Before
    fun setUp() = online(true)

    /**
     * Each test instance creates its own server, and this closes it after the test.
     */
    @After
    fun tearDown() = server.close()

    /**
     * A track loader with no remote catalogue: the recommended id is the given id, each track's
     * info points at autocut/tracks/<id>.wav on the local server with a length of 1000, and
     * allowed() lets the licence gate pass.
     */
    private val loader = object : AutoCutTrackLoader {
        override fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String) = trackId
        override suspend fun getTrackInfo(trackId: String) = AutoCutTrackInfo(trackId, "artist", null, server.url("autocut/tracks/$trackId.wav"), 1000)
        override fun allowed() = true
    }

    @Test
    fun dataZip_tracksAndDownload_comeFromTheServerFiles() = runBlocking {
        // The data route builds its zip from autocut/data, so the template and the 16-byte segment
        // written here must come back unpacked under templatesPath and segmentsPath.
        File(root, "autocut/data/templates/theme.json").apply { parentFile!!.mkdirs() }.writeText("{\"name\":\"pop\"}")
        File(root, "autocut/data/segs/pop.seg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(16) { it.toByte() })
        // Overwrite is on so a file left by an earlier run doesn't make copyTo fail; the copy is
        // also the reference for the downloaded bytes.
        val track = VeTestMedia.tone(app).copyTo(File(root, "autocut/tracks/beat.wav").apply { parentFile!!.mkdirs() }, true)

        // The interceptor checks the same connectivity service that online() changes.
        val api = AutoCutApiService(
            InternetAvailabilityInterceptor(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        ).autoCutApi
        val source = AutoCutDataSource(
            app, api, AutoCutConfig(server.url(AutoCutRoutes.DATA), server.url(AutoCutRoutes.TRACKS)), loader
        )

        // downloadZipArchive returns true once the zip has been fetched and unpacked.
        assertTrue(source.downloadZipArchive())
        assertEquals("{\"name\":\"pop\"}", File(source.templatesPath, "theme.json").readText())
        assertEquals(16L, File(source.segmentsPath, "pop.seg").length())

        // The request asks for beat and none, and only beat, which has a file on the server, may
        // come back.
        val tracks = api.getTracks(server.url(AutoCutRoutes.TRACKS), SelectedTracksRequestBody(listOf("beat", "none"))).string()
        assertTrue(tracks, tracks.contains("\"id\":\"beat\"") && !tracks.contains("none"))

        // downloadAudioTrack emits a flow of states; last() waits for the final one, which must be
        // Success with the source's exact bytes.
        val downloaded = source.downloadAudioTrack("beat", server.url("autocut/tracks/beat.wav")).last()
        assertTrue("$downloaded", downloaded is DownloadState.Success && downloaded.file.readBytes().contentEquals(track.readBytes()))

        // Without a theme provider (no AutoCut engine) the repository reports that no theme came
        val repository = AutoCutThemesRepository(EmptyThemeProvider(), AutoCutThemesJsonParser(), source)
        // The load is collected to its last state inside this runBlocking scope; with no videos
        // and no themes, that last state is the error.
        val state = repository.loadAutoCutThemes(this, app, emptyList(), AutoCutProcessDisposable()).last()
        assertEquals(AutoCutLoadingState.Error("No available AutoCut themes!"), state)
    }

    @Test
    fun offline_requestsFailAsNoConnection_andANewNetworkIsProbedAtTheSetAddress() = runBlocking {
        online(false)
        // The tracks URL can be empty because only the zip is requested.
        val source = AutoCutDataSource(
            app, AutoCutApiService(InternetAvailabilityInterceptor(connectivity)).autoCutApi,
            AutoCutConfig(server.url(AutoCutRoutes.DATA), ""), loader
        )
        // The no-connection error the loaders and screens wait for, not a plain IOException.
        val error = runCatching { source.downloadZipArchive() }.exceptionOrNull()
        // isNetworkUnavailableError must recognise the exception too, since callers check errors
        // with it.
        assertTrue("$error", error is VideoEditorNetworkUnavailableException && error.isNetworkUnavailableError())

        // The probe file gives the connection manager's check something to fetch at
        // server.url("probe").
        File(root, "probe").writeText("ok")
        startKoin {
            androidContext(app)
            // The internetProbeUrl binding comes after the host example's modules, so it sets the
            // address the ConnectionManager probes.
            modules(HostApplication.sdkModules(null, null) + module { single(named("internetProbeUrl")) { server.url("probe") } })
        }
        try {
            val connection = getKoin().get<ConnectionManager>()
            // Listening registers the system network callback; single() below fails unless exactly
            // one callback was registered.
            connection.startListenConnectionChanges()
            online(true)
            // Robolectric sends no network events by itself, so the test calls onAvailable after
            // internet is back; the manager then probes the set address and must report CONNECTED.
            shadowOf(connectivity).networkCallbacks.single().onAvailable(connectivity.activeNetwork!!)
            FlowTesting.waitFor { connection.hasConnection.value == ConnectionState.CONNECTED }
            connection.stopListenConnectionChanges()
        } finally {
            // Stopping Koin in finally runs even when the wait fails, so later tests can start
            // Koin themselves.
            stopKoin()
        }
    }

    @Test
    fun dataZip_isNotDownloaded_whenTheLicenceRefusesAutoCut() = runBlocking {
        // The delegated loader keeps the track answers but has allowed() return false, and
        // downloadZipArchive then returns false.
        val source = AutoCutDataSource(
            app, AutoCutApiService(InternetAvailabilityInterceptor(app.getSystemService(ConnectivityManager::class.java))).autoCutApi,
            AutoCutConfig(server.url(AutoCutRoutes.DATA), ""), object : AutoCutTrackLoader by loader { override fun allowed() = false }
        )
        assertFalse(source.downloadZipArchive())
    }

    @Test
    fun themeSegmentSpanningThreeVideos_keepsTheVideoInTheMiddle() {
        // Three 1000 ms clips at normal speed lie on the timeline at 0–1 s, 1–2 s and 2–3 s.
        val videos = listOf("a", "b", "c").map {
            VideoRecordRange(
                durationMs = 1000, speed = 1f, sourceUri = Uri.parse("file:///sdcard/$it.mp4"),
                drawParams = VideoDrawParams(VideoScaleType.CenterCrop), type = VideoSourceType.GALLERY,
                pipApplied = false, containsAudio = true
            )
        }
        // One segment from 0.5 s (inside the first video) to 2.5 s (inside the third).
        val json = JSONObject(
            """{"segments":[{"start":0.5,"end":2.5}],"track":{"name":"beat","start":0,"end":2},"template":"pop","intervals":[]}"""
        )
        val theme = AutoCutThemesJsonParser().parse(json, 0, videos, emptyList(), emptyList())

        // The segment spans all three clips, so each source is kept, in order.
        assertEquals(videos.map { it.sourceUri }, theme.videos.map { it.sourceUri })
        // A segment from 0.5 s to 2.5 s takes 500–1000 ms of the first clip, all of the middle
        // one, and 0–500 ms of the third.
        assertEquals(listOf(500L..1000L, 0L..1000L, 0L..500L), theme.videos.map { it.playFromMs..it.playToMs })
    }
}
