package com.fenriro.sdk.gallery

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.AndroidVibrationManager
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import com.fenriro.sdk.gallery.domain.GalleryMediaContentProvider
import com.fenriro.sdk.gallery.ui.GalleryFragment
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.gallery.ui.preview.PreviewFragment
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.testing.GalleryAudioHostActivity
import com.fenriro.sdk.testing.MusicHostFragment
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.double
import com.fenriro.sdk.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.ref.WeakReference

/** Picking media from the device's gallery (MediaStore rows made by the test), in the app's activity. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: GalleryAudioHostActivity

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        TestMediaStore.media = listOf(
            TestMediaStore.Row(1, "image/jpeg", 0, File(app.filesDir, "beach.jpg").apply { writeBytes(ByteArray(64)) }),
            TestMediaStore.Row(2, "video/mp4", 4_000, File(app.filesDir, "party.mp4").apply { writeBytes(ByteArray(64)) }),
        )
        // the gallery is part of the licensed flow
        TestLicense.place()
        shadowOf(app).grantPermissions(*getPermissionsAllMediaStorage())
        val valid = double<MediaDataGalleryValidator>("getValidationResult" to { MediaValidationResultType.VALID_FILE })
        startKoin {
            androidContext(app)
            modules(GalleryKoinModule().module, module {
                single(named("minVideoSourceDuration")) { 1_000L }
                single(named("imageDataValidator")) { valid }
                single(named("videoDataValidator")) { valid }
                single { MediaDataGalleryValidationWrapper(app, valid, valid) }
                single<FeatureDurationConfigProvider> { double() }
                single(named("autoCutConfigured")) { false }
                single<VibrationManager> { AndroidVibrationManager(app) }
                factory<ImageLoader> { double() }
                factory(named("galleryDurationFormatter")) { DurationFormatter() }
            })
        }
        activity = Robolectric.buildActivity(GalleryAudioHostActivity::class.java).setup().get()
        val host = MusicHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // the camera screen asks for two or three items of any kind
        val provider: ContentFeatureProvider<List<Uri>, androidx.fragment.app.Fragment> = GalleryMediaContentProvider(false)
        val extras = ProvideMediaContentContract.createBundle(OpenGalleryMode.NORMAL, listOf(MediaType.All, MediaType.Video, MediaType.Image), 3, 2)
        val request = provider.requestContent(app, extras) as ContentFeatureProvider.Result.RequestUi
        provider.handleResult(WeakReference(host), Intent(request.intent)) {}
        waitUntil { cells().size == 2 }
    }

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    private val pager get() = activity.supportFragmentManager.fragments.filterIsInstance<GalleryPagerFragment>().single()

    /** The cells of the page shown: the whole media of the device, newest first. */
    private fun cells(): List<View> {
        val page = pager.childFragmentManager.fragments.filterIsInstance<GalleryFragment>().firstOrNull { it.isResumed }
        val list = page?.view?.findViewById<RecyclerView>(R.id.galleryRecyclerView) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun uri(id: Long, video: Boolean) = ContentUris.withAppendedId(
        if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
    )

    @Test
    fun picksMediaAndHandsThemToTheHost() {
        cells().forEach { it.performClick() }
        waitUntil { pager.view!!.findViewById<View>(R.id.galleryNextButtonView).isActivated }
        pager.view!!.findViewById<View>(R.id.galleryNextButtonView).performClick()
        waitUntil { activity.galleryResults.isNotEmpty() }
        assertEquals(OpenGalleryMode.NORMAL to listOf(uri(2, true), uri(1, false)), activity.galleryResults.single())
    }

    @Test
    fun previewsAPhotoAndSelectsIt() {
        cells().last().performLongClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is PreviewFragment && it.isResumed } }
        val preview = activity.supportFragmentManager.fragments.filterIsInstance<PreviewFragment>().single()
        preview.view!!.findViewById<View>(R.id.previewActionBtn).performClick()
        waitUntil { activity.supportFragmentManager.fragments.none { it is PreviewFragment } }
        // the photo is now selected: one more pick is enough for Next
        cells().first().performClick()
        waitUntil { pager.view!!.findViewById<View>(R.id.galleryNextButtonView).isActivated }
        pager.view!!.findViewById<View>(R.id.galleryNextButtonView).performClick()
        waitUntil { activity.galleryResults.isNotEmpty() }
        assertEquals(listOf(uri(1, false), uri(2, true)), activity.galleryResults.single().second)
    }
}

/** The device's MediaStore as the test fills it: images and videos with their files. */
class TestMediaStore : ContentProvider() {

    data class Row(val id: Long, val mime: String, val durationMs: Long, val file: File) {
        val isVideo get() = mime.startsWith("video/")
    }

    companion object {
        var media: List<Row> = emptyList()
    }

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

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        return MatrixCursor(columns).apply {
            rows(uri, selection).forEach { row ->
                addRow(columns.map { column ->
                    when (column) {
                        MediaStore.MediaColumns._ID -> row.id
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> "Camera"
                        MediaStore.MediaColumns.DATE_ADDED -> row.id
                        MediaStore.MediaColumns.ORIENTATION -> 0
                        MediaStore.Files.FileColumns.MEDIA_TYPE -> if (row.isVideo) 3 else 1
                        MediaStore.MediaColumns.MIME_TYPE -> row.mime
                        MediaStore.Video.VideoColumns.DURATION -> row.durationMs.toString()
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

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows(uri, null).single().file, ParcelFileDescriptor.MODE_READ_ONLY)

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
