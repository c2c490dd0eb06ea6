/*
 * Tests two outputs the editor flow gives the host: the export bundle built by the Koin-provided
 * ExportBundleProvider and read back through ExportBundleHelper, and the analytics events handed
 * to an ExternalSdkAnalyticsReceiver. setUp registers a receiver that appends each event string to
 * events. The test adds a music track, polls the bundle until the track appears, then drives Next
 * and the cover's Done so an export starts and its event reaches the list. FlowTesting.tearDown
 * stops Koin, so the receiver module lasts for one test only.
 */
package com.fenriro.sdk.ve.flow

import android.net.Uri
import android.os.Bundle
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.export.ExportBundleHelper
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 6: the exported bundle read back with ExportBundleHelper; external analytics events reach the host's receiver. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class AnalyticsAndBundleTest {

    /**
     * Each event's raw data string, in arrival order; the test expects exactly one and parses it
     * as JSON.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        FlowTesting.setUp()
        // Loaded after FlowTesting.setUp has started the flow's setup, so the export's analytics
        // go to this receiver and are recorded.
        loadKoinModules(module {
            single<ExternalSdkAnalyticsReceiver> {
                object : ExternalSdkAnalyticsReceiver {
                    override fun onSdkEventReceived(data: String) {
                        events += data
                    }
                }
            }
        })
    }

    @After
    fun tearDown() = FlowTesting.tearDown()

    @Test
    fun exportedBundle_carriesTheMusic_andTheExportEventReachesTheHost() {
        val video = VeTestMedia.video(app)
        val range = VeTestMedia.range(video)
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video))))
        val track = TrackData(UUID.randomUUID(), "Tone", Uri.fromFile(VeTestMedia.tone(app)), toMs = 1000)
        activity.viewModel.addCameraTrackToMusicEffects(listOf(range), track)

        // The track is written to the session in the background; the bundle reads it from there.
        val input = Bundle().apply { putString("host", "data") }
        var bundle = Bundle()
        waitFor {
            // runBlocking makes the test thread wait for the async bundle. The provider reads the
            // session, which the track reaches only later, so the whole call is repeated until the
            // music list is non-empty.
            bundle = runBlocking { getKoin().get<ExportBundleProvider>().createBundleAsync(input, emptyList()).await() }
            ExportBundleHelper.getExportedMusicEffect(bundle).isNotEmpty()
        }
        assertEquals(listOf("Tone"), ExportBundleHelper.getExportedMusicEffect(bundle).map { it.title })
        // A bundle with no exported music gives an empty list, not an error.
        assertEquals(emptyList<Any>(), ExportBundleHelper.getExportedMusicEffect(Bundle()))

        // onEditorNext exports with these parameters: one clip range, no effects, speed 1, a
        // 160x120 cover frame and a 4:3 aspect.
        activity.viewModel.exportParamsHolder.exportTaskParams = ExportTaskParams(
            VideoRangeList(listOf(range)), Effects(), emptyList(), 1f,
            coverFrameSize = Size(160, 120), aspect = AspectRatio(4.0 / 3.0)
        )
        activity.onEditorNext(skipExport = false, savedDraft = null)
        waitFor { activity.shown is ExtendedCoverImageFragment }
        FlowTesting.click(activity.shown!!.requireView().findViewById<android.view.View>(R.id.extendedCoverImageDoneButton)!!)
        // The event comes only after the export starts, so it is polled; single() then also
        // requires that no second event was sent.
        waitFor { events.isNotEmpty() }
        assertEquals("export_video", JSONObject(events.single()).getString("name"))
    }
}
