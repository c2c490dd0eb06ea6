/*
 * Drives ExportFlowManager from Koin through three cases, a licensed export, an export with an
 * expired licence and a cancel, and checks the ExportResult each one ends with. Setup starts Koin
 * with the editor, export and test effect-player modules, plus a watermark provider and a storage
 * factory that put every session folder in one directory under filesDir. Teardown stops Koin and
 * clears the licence that TestLicense placed, so each test starts with no licence. Results are
 * polled from resultData, with the main looper idled between polls so queued main-thread work
 * runs.
 */
package com.fenriro.sdk.ve

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.export.data.ExportError
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The export API as an app uses it: ExportFlowManager from the export module. Robolectric has no
 * video encoder, so an export runs through the preview, the export task and its GL stand-in up to
 * the encoder, and ends as an error result.
 */
@RunWith(RobolectricTestRunner::class)
class ExportApiTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every storage dir points at this one folder, so whatever the export writes stays in
        // filesDir/session.
        val storage = File(app.filesDir, "session")
        startKoin {
            androidContext(app)
            modules(
                VeSdkKoinModule().module, VeExportKoinModule().module, VeTestMedia.effectPlayerModule,
                module {
                    // the host app's watermark
                    single<WatermarkProvider> {
                        // A blank 16 × 8 ARGB bitmap is enough for the export to draw as the
                        // watermark.
                        object : WatermarkProvider {
                            override fun getWatermarkBitmap() = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888)
                        }
                    }
                    single<StorageProviderFactory> {
                        object : StorageProviderFactory {
                            /**
                             * The factory ignores rootDir and returns the same set of folders on
                             * every call.
                             */
                            override fun getStorageProvider(rootDir: File?) = object : MediaSessionStorageProvider {
                                override val sessionDirName = "session"
                                override val rootStorageDir = storage
                                override val sessionDir = storage
                                override val audioDir = storage
                                override val cameraDir = storage
                                override val moviesDir = storage
                                override val slideshowDir = storage
                            }
                        }
                    }
                }
            )
        }
    }

    @After
    fun tearDown() {
        // stopKoin lets the next test's setUp call startKoin again; clear drops the licence set by
        // reflection so it doesn't carry over to the next test.
        stopKoin()
        TestLicense.clear()
    }

    private fun params(): ExportTaskParams {
        // The cover is a real 8 × 8 PNG on disk because the params take it as a file URI.
        val cover = File(app.cacheDir, "cover.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // One range over the test video, with no effects or music, full video volume, a 160 × 120
        // cover frame and a 4:3 aspect.
        return ExportTaskParams(
            videoRanges = VideoRangeList(listOf(VeTestMedia.range(VeTestMedia.video(app)))),
            effects = Effects(),
            musicEffects = emptyList(),
            videoVolume = 1f,
            coverUri = Uri.fromFile(cover),
            coverFrameSize = Size(160, 120),
            aspect = AspectRatio(4.0 / 3.0)
        )
    }

    /**
     * Polls for up to 60 s for a final result (success, error or stop); on timeout it returns
     * whatever value is there, and !! fails if nothing came.
     */
    private fun ExportFlowManager.awaitEnd(): ExportResult {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val result = resultData.value
            if (result is ExportResult.Success || result is ExportResult.Error || result is ExportResult.Stopped) return result
            Thread.sleep(50)
        }
        return resultData.value!!
    }

    @Test
    fun startExport_withLicence_runsExportTaskUpToMissingEncoder_andReportsError() {
        TestLicense.place()
        val manager = getKoin().get<ExportFlowManager>()
        // The manager bound by the export module has background export off.
        assertEquals(false, manager.provideExportInBackground)
        manager.startExport(params())
        val result = manager.awaitEnd()
        // Any error other than INVALID_LICENSE shows that the licence check passed and the run
        // failed further on.
        assertTrue("$result", result is ExportResult.Error && result.type != ExportError.INVALID_LICENSE)
    }

    @Test
    fun startExport_withExpiredLicence_reportsInvalidLicence() {
        // An EXPIRED session state makes the licence invalid, and the manager must end with
        // exactly the INVALID_LICENSE error.
        TestLicense.place(valid = false)
        val manager = getKoin().get<ExportFlowManager>()
        manager.startExport(params())
        assertEquals(ExportResult.Error(ExportError.INVALID_LICENSE), manager.awaitEnd())
    }

    @Test
    fun stopExport_reportsStopped() {
        // No licence is placed and no export started: stopping alone must still end in Stopped
        // with the given reason.
        val manager = getKoin().get<ExportFlowManager>()
        manager.stopExport(ExportStopReason.CANCEL)
        assertEquals(ExportResult.Stopped(ExportStopReason.CANCEL), manager.awaitEnd())
    }
}
