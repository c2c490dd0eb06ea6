/*
 * Tests picking media in the gallery screen of VideoCreationActivity against a fake MediaStore.
 * TestMediaStore is registered under the MediaStore authority and serves three rows set in setUp:
 * two photos and one video, in the albums Trips and Camera. The host limit of two picks comes from
 * EditorConfig. Helpers read the shown gallery page: its cells once their select controls show, a
 * cell's pick number, a tab click and the snackbar texts. The tests pick through tabs, albums and
 * a long-press preview, check the limit and numbering, and end at the trimmer.
 */
package com.fenriro.sdk.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.gallery.ui.widget.RadioButtonWithNumber
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.one
import com.fenriro.sdk.testing.shown
import com.fenriro.sdk.testing.texts
import com.fenriro.sdk.testing.withText
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.drag
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

/** Picking media from the device's gallery (MediaStore rows made by the test), from the flow's start at the gallery. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class GalleryTest {

    private val app get() = FlowTesting.app
    private lateinit var activity: VideoCreationActivity
    /**
     * Casting to GalleryPagerFragment fails whenever another fragment is shown.
     */
    private val screen get() = (activity.shown as GalleryPagerFragment).requireView()

    @Before
    fun setUp() {
        FlowTesting.setUp()
        VeTestMedia.registerVideoDecoder()
        // With the provider under the MediaStore authority, the gallery's media queries and file
        // opens go to TestMediaStore.
        Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        // Each photo is a real 64×48 JPEG in the cache, so the gallery can decode it.
        fun photo(name: String) = File(app.cacheDir, name).apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // Ids 1 to 3; the fake store lists rows by id, newest first, so the video comes before
        // both photos.
        TestMediaStore.media = listOf(
            TestMediaStore.Row(1, "image/jpeg", 0, photo("beach.jpg"), "Trips"),
            TestMediaStore.Row(2, "image/jpeg", 0, photo("cat.jpg"), "Camera"),
            TestMediaStore.Row(3, "video/mp4", 2_000, VeTestMedia.video(app), "Camera"),
        )
        // the host lets two media be picked
        loadKoinModules(module { single { EditorConfig(maxMediaSources = 2) } })
        activity = FlowTesting.launch(VideoCreationActivity.startFromGallery(app))
        // Free space is faked on the movies storage.
        ShadowStatFs.registerStats(getKoin().get<EditorSessionHelper>().getMoviesStorage(), 100_000, 100_000, 100_000)
    }

    @After
    fun tearDown() = FlowTesting.tearDown()

    /** The cells of the page shown, once their media are checked (only then can they be picked). */
    private fun cells(count: Int): List<View> {
        // The children of the first shown gallery list, or an empty list while none is shown.
        fun shownCells() = screen.shown(R.id.galleryRecyclerView).firstOrNull()
            ?.let { list -> (0 until (list as RecyclerView).childCount).map { list.getChildAt(it) } }.orEmpty()
        // Waits until the page shows exactly count cells and each cell's select control is
        // visible.
        waitFor { shownCells().size == count && shownCells().all { it.findViewById<View>(R.id.selectRadioBtnContainer)!!.isShown } }
        return shownCells()
    }

    /**
     * The pick number of a checked cell, or an empty string when it is not picked.
     */
    private fun View.number() = (findViewById<View>(R.id.selectRadioBtn)!! as RadioButtonWithNumber).let { if (it.isChecked) it.serialNumber else "" }

    /**
     * The first child of a TabLayout is its tab strip, whose children are the tab views at their
     * positions.
     */
    private fun tab(position: Int) = click(((screen.one(R.id.galleryTabs) as TabLayout).getChildAt(0) as ViewGroup).getChildAt(position))

    private fun snackbar() = activity.window.decorView.texts(com.google.android.material.R.id.snackbar_text)

    @Test
    fun picksByTabsAndAlbums_withNumbersTheStripAndLimits_andNextOpensTheTrimmer() {
        // the album list and AutoCut (not configured) stay hidden
        assertFalse(screen.findViewById<View>(R.id.albumsParentView)!!.isShown)
        assertFalse(screen.findViewById<View>(R.id.autocutButtonView)!!.isShown)
        // Next with nothing picked is refused with a snackbar.
        click(screen.one(R.id.galleryNextButtonView))
        waitFor { snackbar() == listOf("Choose at least 1 item") }

        // Videos: the video is picked first
        click(cells(1)[0])
        assertEquals("1", cells(1)[0].number())
        assertTrue(screen.one(R.id.galleryNextButtonView).isActivated)
        // Photos: one more is picked; the strip of picked media shows both, its cross takes one out
        tab(1)
        click(cells(2)[0])
        assertEquals("2", cells(2)[0].number())
        val strip = screen.one(R.id.selectedItemsRecyclerView) as RecyclerView
        waitFor { strip.adapter!!.itemCount == 2 }
        // The second strip item is the photo picked second; removing it clears that cell's number.
        click(strip.getChildAt(1).findViewById<View>(R.id.selectedDeleteButton)!!)
        waitFor { strip.adapter!!.itemCount == 1 && cells(2)[0].number() == "" }

        // picked again, a third goes beyond the host's limit
        click(cells(2)[0])
        // The video and one photo fill the limit of two, so picking the other photo is refused and
        // leaves it unnumbered.
        click(cells(2)[1])
        waitFor { snackbar().contains("You can select up to 2 items") }
        assertEquals(listOf("2", ""), cells(2).map { it.number() })

        // the albums under the title: "Trips" holds one photo
        click(screen.one(R.id.galleryTitleViewContainer))
        val albums = screen.one(R.id.albumsRecyclerView)
        // The album list shows All media first, followed by the two albums from the rows.
        waitFor { albums.texts(R.id.albumItemTitleView) == listOf("All media", "Camera", "Trips") }
        click(albums.withText(R.id.albumItemTitleView, "Trips"))
        waitFor { screen.texts(R.id.galleryTitleView) == listOf("Trips") }
        // the list slides up and away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(albums.isShown)
        // The Trips album shows its single photo.
        cells(1)

        click(screen.one(R.id.galleryNextButtonView))
        waitFor { activity.shown is VideoTrimmerFragment }
    }

    @Test
    fun aLongPressPreviewsAndPlaysTheVideo_andSelectPicksIt() {
        // Holding for 800 ms counts as a long press and opens the preview.
        drag(cells(1)[0], 0f, 0f, holdMs = 800)
        waitFor { activity.supportFragmentManager.findFragmentByTag("PreviewFragment")?.isResumed == true }
        val preview = activity.supportFragmentManager.findFragmentByTag("PreviewFragment")!!.requireView()
        // the video plays once its first frame is on the way: its surface shows over the thumbnail
        preview.one(R.id.previewVideoSurface)
        click(preview.withText(R.id.previewActionBtn, "Select"))
        waitFor { activity.supportFragmentManager.findFragmentByTag("PreviewFragment") == null }
        // Choosing Select closes the preview and picks the video as number 1.
        assertEquals("1", cells(1)[0].number())
        waitFor { (screen.one(R.id.selectedItemsRecyclerView) as RecyclerView).adapter!!.itemCount == 1 }
    }
}

/** The device's MediaStore as the test fills it: images and videos with their files, in albums. */
class TestMediaStore : ContentProvider() {

    /**
     * One media item; the album defaults to Camera.
     */
    data class Row(val id: Long, val mime: String, val durationMs: Long, val file: File, val album: String = "Camera") {
        /**
         * Anything with a video/ MIME type counts as a video, and everything else as an image.
         */
        val isVideo get() = mime.startsWith("video/")
    }

    companion object {
        /**
         * Shared by every provider instance; setUp fills it before the activity queries.
         */
        var media: List<Row> = emptyList()
    }

    /**
     * A numeric last segment narrows the result to that id. Paths with /images/ or /video/ choose
     * by kind. Other URIs match videos whose MIME type appears in the selection, and images only
     * when the selection contains "= 1". For example, a URI ending in /video/media/3 yields just
     * the video row.
     */
    private fun rows(uri: Uri, selection: String?): List<Row> {
        val path = uri.path.orEmpty()
        val id = uri.lastPathSegment?.toLongOrNull()
        return media.filter { row ->
            (id == null || row.id == id) && when {
                path.contains("/images/") -> !row.isVideo
                path.contains("/video/") -> row.isVideo
                else -> selection == null || (if (row.isVideo) selection.contains(row.mime) else selection.contains("= 1"))
            }
        }.sortedByDescending { it.id }
    }

    /**
     * Without a projection, only the _ID column is returned.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        return MatrixCursor(columns).apply {
            rows(uri, selection).forEach { row ->
                addRow(columns.map { column ->
                    when (column) {
                        MediaStore.MediaColumns._ID -> row.id
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> row.album
                        // The id doubles as the date added, so higher ids count as newer.
                        MediaStore.MediaColumns.DATE_ADDED -> row.id
                        MediaStore.MediaColumns.ORIENTATION -> 0
                        // 3 and 1 are MediaStore's video and image media-type values.
                        MediaStore.Files.FileColumns.MEDIA_TYPE -> if (row.isVideo) 3 else 1
                        MediaStore.MediaColumns.MIME_TYPE -> row.mime
                        MediaStore.Video.VideoColumns.DURATION -> row.durationMs.toString()
                        // Width and height are always reported as 640×480, whatever the file
                        // holds.
                        MediaStore.MediaColumns.WIDTH -> 640
                        MediaStore.MediaColumns.HEIGHT -> 480
                        MediaStore.MediaColumns.DATA -> row.file.path
                        else -> row.file.name
                    }
                })
            }
        }
    }

    override fun getType(uri: Uri): String? = rows(uri, null).firstOrNull()?.mime

    /**
     * single() throws unless the URI matches exactly one row.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows(uri, null).single().file, ParcelFileDescriptor.MODE_READ_ONLY)

    override fun onCreate() = true
    /**
     * Writes change nothing: insert gives null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
