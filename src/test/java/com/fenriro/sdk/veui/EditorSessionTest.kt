/*
 * Saves the editor's and the trimmer's session state into a draft session file, then reads it back
 * by rebuilding the Koin graph. open() restarts Koin with the veui module, a SessionParamsProvider
 * that returns the draft file, and fixed aspect providers. It then takes fresh
 * EditorSessionProvider and VideoTrimmerSessionProvider instances, so each open sees only what
 * earlier providers wrote to the file. The draft starts as an empty JSON object, and its folder is
 * deleted after each test.
 */
package com.fenriro.sdk.veui

import android.app.Application
import android.os.Parcel
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import com.fenriro.sdk.ve.data.EditorAspectProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The editor's and the trimmer's state saved into the draft's session file and restored from it. */
@RunWith(RobolectricTestRunner::class)
class EditorSessionTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * An empty JSON object, so the first open finds a readable session with nothing saved in it.
     */
    private val draft = File(app.filesDir, "draft/session.txt").apply { parentFile!!.mkdirs(); writeText("{}") }

    @After
    fun tearDown() {
        stopKoin()
        draft.parentFile!!.deleteRecursively()
    }

    /** A fresh start of the editor on the draft: new providers from the veui module read the file. */
    private fun open(): Pair<EditorSessionProvider, VideoTrimmerSessionProvider> {
        // Stopping first lets open() run several times in one test, since Koin refuses to start a
        // second global context while one is running.
        stopKoin()
        startKoin {
            androidContext(app)
            modules(VeUiSdkKoinModule().module, module {
                single { SessionParamsProvider { draft } }
                single<AspectsProvider> { EditorAspectProvider() }
                single<AspectRatioProvider> { DefaultAspectRatioProvider() }
            })
        }
        // Both providers come from the same new graph, so they read the same draft file.
        return getKoin().get<EditorSessionProvider>() to getKoin().get<VideoTrimmerSessionProvider>()
    }

    @Test
    fun savesAndRestoresEffectsAspectAndMode() {
        val (editor, trimmer) = open()
        assertFalse(editor.currentSession.isDraftsMode.value)
        val effects = SessionJsonSerializer.SerializedEditorEffects(
            color = SerializableColorParams("Vintage"),
            videoVolume = 0.5f,
            additionalSourceVolume = 0.25f,
            musicEffects = emptyList(),
            objectEffects = emptyList(),
            visualEffects = listOf(SerializableTimedEffectParams("VHSEffect", 1000, 2000, 2001, "")),
            autoCutEffects = SerializableAutoCutEffectsParams()
        )
        editor.setAllEffects(effects)
        trimmer.setAspectSettings(EditorAspectSettings._9_16)
        // The entry point is written straight to the file; after reopening, DRAFTS is what makes
        // isDraftsMode true, where it was false at first.
        SessionJsonSerializer.serializeEntryPoint(draft, EntryPoint.DRAFTS.name)

        val (restoredEditor, restoredTrimmer) = open()
        // The restored effects must equal the saved ones field for field, including the volumes
        // and the single VHS effect's timings.
        assertEquals(effects, restoredEditor.currentSession.effects.value)
        assertEquals(EditorAspectSettings._9_16, restoredTrimmer.currentSession.aspect.value)
        assertTrue(restoredEditor.currentSession.isDraftsMode.value)

        // After both sessions are cleared, reopening gives no visual effects and the Original
        // aspect, which shows the cleared state reached the file.
        restoredEditor.clearSession()
        restoredTrimmer.clearSession()
        assertEquals(emptyList<SerializableTimedEffectParams>(), open().first.currentSession.effects.value.visualEffects)
        assertTrue(open().second.currentSession.aspect.value is EditorAspectSettings.Original)
    }

    @Test
    fun originalAspect_keepsItsRatioThroughAParcel() {
        open()
        // A full parcel round trip: write, rewind to position 0, read back; the 4:3 ratio must
        // survive it.
        val parcel = Parcel.obtain()
        parcel.writeParcelable(EditorAspectSettings.Original(AspectRatio(4.0 / 3.0)), 0)
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<AspectSettings>(javaClass.classLoader)
        parcel.recycle()
        assertEquals(AspectRatio(4.0 / 3.0), restored!!.aspectRatio)
    }
}
