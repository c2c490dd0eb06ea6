package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Job 4: a draft saved when leaving the editor (the host's interceptor hears of it), the drafts
 * list, opening a draft, restoring the last session (restore, cancel, discard), a draft exported and
 * imported as a zip and as a folder, and the host's DraftsHelper API.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class DraftsFlowTest {

    private val saved = mutableListOf<Draft>()

    @Before
    fun setUp() {
        FlowTesting.setUp()
        VeTestMedia.registerVideoDecoder()
        loadKoinModules(module {
            single<ExternalDraftInterceptor> {
                object : ExternalDraftInterceptor {
                    override suspend fun onDraftSaved(activity: Activity, draft: Draft) = Result.success(Unit).also { saved += draft }
                }
            }
        })
    }

    @After
    fun tearDown() {
        FlowTesting.tearDown()
        MediaCodecUtil.clearDecoderInfoCache()
    }

    private val draftManager get() = getKoin().get<DraftManager>()

    private var previous: ActivityController<VideoCreationActivity>? = null

    /** FlowTesting.launch, but the screen before stops as on a device, so it no longer hears the shared session events. */
    private fun launch(intent: Intent): VideoCreationActivity {
        previous?.pause()?.stop()
        return Robolectric.buildActivity(VideoCreationActivity::class.java, intent).also { previous = it }.setup().get().also { idle() }
    }

    /** An editor session saved as a draft the way the editor saves it (a copy), then left. */
    private fun savedDraft(): Draft {
        val video = VeTestMedia.video(app)
        val editor = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video))))
        val draft = (editor.shown as EditorFragment).viewModel.saveCurrentDraft(Bundle())
        editor.onEditorNext(skipExport = true, savedDraft = draft)
        waitFor { editor.isFinishing }
        return draft
    }

    @Test
    fun draftSavedOnLeaving_isListed_opened_andRestored() {
        val draft = savedDraft()
        assertEquals(listOf(draft), saved)

        val helper = getKoin().get<DraftsHelper>()
        assertTrue(helper.allDrafts.value.any { it.sameAs(draft) })
        // The drafts list shows it; a tap on it opens it in the editor.
        val opened = launch(VideoCreationActivity.startFromDrafts(app, null))
        val list = (opened.shown as DraftsFragment).requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)!!
        waitFor { list.children.any { (it.tag as? Draft)?.sameAs(draft) == true } }
        click(list.children.first { (it.tag as? Draft)?.sameAs(draft) == true }.findViewById<View>(R.id.draftItemThumbnailImage)!!)
        waitFor { opened.shown is EditorFragment }

        // The camera entry finds the last session and asks: continue it, start over, or back (starts over too).
        val restored = askedToRestore()
        click(restored.restoreDialog.requireView().findViewById<View>(R.id.alertPositiveButton)!!)
        waitFor { restored.shown is EditorFragment }

        val cancelled = askedToRestore()
        cancelled.restoreDialog.requireDialog().onBackPressed()
        waitFor { cancelled.shown is CameraFragment }

        launch(helper.openDraft(draft)).also { waitFor { it.shown is EditorFragment } }
        val discarded = askedToRestore()
        click(discarded.restoreDialog.requireView().findViewById<View>(R.id.alertNegativeButton)!!)
        waitFor { discarded.shown is CameraFragment && draftManager.current.value.parent == null }
        assertTrue(helper.allDrafts.value.any { it.sameAs(draft) })
    }

    private fun askedToRestore() = launch(VideoCreationActivity.startFromCamera(app)).also { waitFor { it.supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) != null } }

    private val VideoCreationActivity.restoreDialog
        get() = supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment

    @Test
    fun draftExportedAndImported_asZipAndFolder() {
        val draft = savedDraft()
        val imported = SessionExportManagerType.entries.map { type ->
            loadKoinModules(module { factory { type } })
            val manager = getKoin().get<SessionExportManager>()
            val exported = manager.export(draft, null, Bundle()).getOrThrow()
            assertTrue(exported.exists())
            manager.import(exported, Bundle()).getOrThrow().also { imported ->
                assertNotNull("$imported", draftManager.allDrafts.value.firstOrNull { it.sameAs(imported) })
            }
        }

        // The host's API: the newest draft opens last; deleting them all keeps only the current session.
        val helper = getKoin().get<DraftsHelper>()
        assertTrue(helper.openLastDraft().getParcelableExtra<Draft>(VideoCreationActivity.EXTRA_DRAFT)!!.sameAs(imported.last()))
        helper.deleteAll()
        assertEquals(listOf(draftManager.current.value), draftManager.allDrafts.value)
    }
}
