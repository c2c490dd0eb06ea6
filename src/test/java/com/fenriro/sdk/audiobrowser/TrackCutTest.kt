/*
 * Checks the cut sheet that opens when a track longer than the camera's limit is accepted in the
 * music browser. Dragging the wave moves where the kept part starts, and Apply gives the camera
 * exactly that part. The track is written to a playlist folder of a local server, so it shows on
 * the browser's main list. tearDown closes the server and deletes the folder.
 */
package com.fenriro.sdk.audiobrowser

import androidx.lifecycle.ViewModelProvider
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.AudioFileMetadataRetriever
import com.fenriro.sdk.testing.cameraScreen
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.hostMusic
import com.fenriro.sdk.testing.one
import com.fenriro.sdk.testing.pickMusic
import com.fenriro.sdk.testing.rowOf
import com.fenriro.sdk.testing.scrollTo
import com.fenriro.sdk.testing.sheet
import com.fenriro.sdk.testing.showFrames
import com.fenriro.sdk.testing.texts
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.drag
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import java.io.File
import localserver.LocalServer
import localserver.SoundstripeRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Cutting a track to the camera's length before it is applied: the wave is dragged under the selection. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class, shadows = [AudioFileMetadataRetriever::class])
class TrackCutTest {

    private val app get() = FlowTesting.app
    private val root by lazy { File(app.cacheDir, "music-server").apply { mkdirs() } }
    private val server by lazy { LocalServer(root).add(SoundstripeRoutes("soundstripe")) }

    @Before
    fun setUp() {
        FlowTesting.setUp()
        goOnline(app)
    }

    @After
    fun tearDown() {
        FlowTesting.tearDown()
        server.close()
        root.deleteRecursively()
    }

    @Test
    fun aDragChoosesWhereThePartStarts_andApplyGivesThatPart() {
        // longer than the camera's 120 s
        writeWav(File(root, "soundstripe/playlists/Road/Bob - Highway.wav"), 150.0)
        hostMusic("""{"audioBrowser": {"source": "soundstripe"}}""", server)
        val camera = cameraScreen()
        pickMusic(camera)
        val main = sheet(camera, "AudioBrowserV2").one(R.id.mainRecycler)
        click(scrollTo(main, R.id.title, "Highway"))
        // The first tap plays the track, which makes its Accept slide in for the second tap.
        click(rowOf(scrollTo(main, R.id.title, "Highway")).one(R.id.trackAccept))

        val cut = sheet(camera.childFragmentManager.findFragmentByTag("AudioBrowserV2")!!, "TrackCutBottomSheet")
        assertEquals(listOf("Highway"), cut.texts(R.id.trackTitle))
        // The wave is waited on until it spans the sheet, so the half-width drag below covers half
        // the window.
        val wave = cut.one(R.id.trackCutView) as TrackCutView
        // the wave's window spans the sheet
        waitFor { wave.width == cut.width }
        // A leftward drag by half the wave's width moves the wave under the selection, so the
        // start leaves 00:00.
        drag(wave, -wave.width / 2f, 0f)
        // the wave, flung, runs on and settles
        showFrames(wave, 3000)
        assertNotEquals(listOf("00:00"), cut.texts(R.id.timeStart))
        click(cut.one(R.id.trackCutApply))

        val music = ViewModelProvider(camera.requireActivity())[CameraViewModel::class.java]
        waitFor { music.musicTrackData != null }
        val track = music.musicTrackData!!
        assertNotEquals(0L, track.fromMs)
        // The kept part equals the camera's 120 s; with the 150 s track, its start can lie at most
        // 30 s in, which the next line checks.
        assertEquals(120_000L, track.toMs - track.fromMs)
        assertTrue(track.fromMs <= 30_000L)
    }
}
