/*
 * Runs the captions path end to end against a LocalServer that serves CaptionsRoutes from a cache
 * folder. The same audio is written twice: once where the server finds it and once where the
 * processor expects the prepared file. The processor then uploads that audio and transcribes the
 * location the upload returns. processor() starts Koin with the veui module and a pass-through
 * interceptor, takes the loader, initializes CaptionsApiService with the key and the routes' URLs,
 * and builds a CaptionsProcessor around that loader. tearDown stops Koin, closes the server and
 * removes both folders.
 */
package com.fenriro.sdk.veui

import android.app.Application
import androidx.core.os.bundleOf
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.captions.CaptionsUploadResult
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import kotlinx.coroutines.runBlocking
import localserver.CaptionsRoutes
import localserver.LocalServer
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.io.File
import kotlin.random.Random

/** Captions: upload the clip's audio and read its transcript from the captions service (the local stand-in). */
@RunWith(RobolectricTestRunner::class)
class CaptionsDataTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Files the server answers from; the routes' captions folder is created under it.
     */
    private val root = File(app.cacheDir, "captions-server").apply { mkdirs() }
    /**
     * Folder passed to prepareAudioFile; the test places the prefixed .m4a here before the call.
     */
    private val storage = File(app.filesDir, "movies").apply { mkdirs() }
    private val routes = CaptionsRoutes("captions", API_KEY)
    private val server = LocalServer(root).add(routes)

    @After
    fun tearDown() {
        stopKoin()
        server.close()
        root.deleteRecursively()
        storage.deleteRecursively()
    }

    private fun processor(apiKey: String): CaptionsProcessor {
        startKoin {
            androidContext(app)
            modules(VeUiSdkKoinModule().module, module {
                // the device's network check is not what this test is about: requests go straight out
                single(named("internetAvailabilityInterceptor")) { Interceptor { it.proceed(it.request()) } }
            })
        }
        // The loader is made before the service's settings arrive (the flow started first without them)
        val loader = getKoin().get<CaptionsLoader>()
        // The key and both URLs come from this test's routes, so upload and transcribe reach the
        // local server.
        getKoin().get<CaptionsApiService>().initialize(
            bundleOf(
                CaptionsApiService.ARG_API_KEY to apiKey,
                CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL to routes.upload(),
                CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL to routes.transcribe()
            )
        )
        // Only the loader comes from the Koin graph; the FFmpeg audio processor and the result
        // parser are built here.
        return CaptionsProcessor(app, FFmpegAudioProcessor(FFmpeg(app)), loader, CaptionResultsParser())
    }

    /** A recording the service knows, and the same audio prepared for upload. */
    private fun recording(words: String?): Unit = Random(7).nextBytes(4096).let { audio ->
        File(root, "captions/talk.m4a").apply { parentFile!!.mkdirs() }.writeBytes(audio)
        // Passing null writes no words file, which is how the second test reaches the NoContent
        // answer.
        words?.let { File(root, "captions/talk.words").writeText(it) }
        // The seeded Random gives the same 4096 bytes for both files, so the uploaded audio
        // matches the recording the server holds.
        File(storage, "${CaptionsProcessor.CAPTION_FILE_PREFIX}1.m4a").writeBytes(audio)
    }

    @Test
    fun uploadsAudioAndParsesTranscriptIntoCaptions() = runBlocking {
        // Each line is start ms, end ms and a word; the expected captions join Hello (0 to 600)
        // and world (600 to 1200) into one 0 to 1200 line, while again (3500 to 4600) stays on its
        // own.
        recording("0 600 Hello\n600 1200 world\n3500 4600 again\n")
        val processor = processor(API_KEY)

        // prepareAudioFile must return true for this folder and an empty list before upload is
        // tried.
        assertTrue(processor.prepareAudioFile(storage, emptyList()))
        val upload = processor.upload(CaptionsLanguage.ENGLISH) as CaptionsUploadResult.Success
        val result = processor.transcribe(upload.location) as CaptionsProcessor.TranscribeResult.Success

        assertEquals(
            listOf(CaptionResultsParser.Result(0, 1200, "Hello world"), CaptionResultsParser.Result(3500, 4600, "again")),
            result.resultList
        )
    }

    @Test
    fun reportsNoContentForUnknownSpeechAndRejectsWrongKey() = runBlocking {
        recording(null)
        val processor = processor(API_KEY)
        processor.prepareAudioFile(storage, emptyList())
        val upload = processor.upload(CaptionsLanguage.ENGLISH) as CaptionsUploadResult.Success
        assertEquals(CaptionsProcessor.TranscribeResult.NoContent, processor.transcribe(upload.location))
        // Koin is stopped here because processor() starts a new global context each time it is
        // called.
        stopKoin()

        val rejected = processor("wrong")
        rejected.prepareAudioFile(storage, emptyList())
        // A key the routes don't accept makes upload return NoSpeechRecognisedError instead of a
        // success.
        assertEquals(CaptionsUploadResult.NoSpeechRecognisedError, rejected.upload(CaptionsLanguage.ENGLISH))
    }

    private companion object {
        const val API_KEY = "captions-key"
    }
}
