package com.fenriro.sdk.testing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.R as CameraR
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.FlowTesting
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import localserver.LocalServer
import localserver.MubertRoutes
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.FeatureModule
import unnamed.parseFeaturesConfig

/*
 * Test code only: what the gallery and music tests do on the screens, as a person would.
 */

/** The device is online: its active network offers the internet, as the music services' interceptor checks. */
fun goOnline(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(connectivity).setNetworkCapabilities(
        connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    )
}

/** The device loses its network: no active network. */
fun goOffline(context: Context) {
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}

/**
 * The device's network as the music screens' connection manager reports it: nothing until a screen listens,
 * then the state of [online] (the project's manager learns it from the system's network callbacks and a probe
 * of an outside address, which no test calls).
 */
class DeviceNetwork : ConnectionManager {
    private val state = MutableStateFlow(ConnectionState.UNDEFINED)
    private var listeners = 0
    override val hasConnection: StateFlow<ConnectionState> = state

    var online = true
        set(value) {
            field = value
            report()
        }

    private fun report() {
        if (listeners > 0) state.value = if (online) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    }

    override fun startListenConnectionChanges() {
        listeners++
        report()
    }

    override fun stopListenConnectionChanges() {
        listeners--
    }
}

/** A silent mono WAV of [seconds], a real audio file. */
fun writeWav(file: File, seconds: Double): File {
    file.parentFile?.mkdirs()
    val format = AudioFormat(8000f, 16, 1, true, false)
    val data = ByteArray((8000 * seconds).toInt() * 2)
    AudioSystem.write(AudioInputStream(ByteArrayInputStream(data), format, data.size / 2L), AudioFileFormat.Type.WAVE, file)
    return file
}

/**
 * Robolectric's metadata retriever knows only what tests tell it; this one also reads the duration of an
 * audio file (WAV) from the file itself, as the device's would: the music screens check the tracks they
 * download against the shortest length the host asks for.
 */
@Implements(MediaMetadataRetriever::class)
class AudioFileMetadataRetriever : ShadowMediaMetadataRetriever() {
    private var file: File? = null

    @Implementation
    override fun setDataSource(path: String) {
        file = File(path)
        super.setDataSource(path)
    }

    @Implementation
    override fun setDataSource(context: Context, uri: Uri) {
        file = uri.path?.takeIf { uri.scheme == "file" }?.let(::File)
        super.setDataSource(context, uri)
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? = super.extractMetadata(keyCode)
        ?: file?.takeIf { keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION }?.let { audio ->
            runCatching { AudioSystem.getAudioFileFormat(audio) }.getOrNull()
                ?.let { (it.frameLength * 1000L / it.format.frameRate).toLong().toString() }
        }
}

/**
 * The host's settings as the host example passes them (its config JSON through FeatureModule), the music
 * services' address settings pointed at the local [server], and the device's [network].
 */
fun hostMusic(config: String, server: LocalServer, network: ConnectionManager = DeviceNetwork()) = loadKoinModules(listOf(
    FeatureModule(parseFeaturesConfig(config), null).getKoinModule(),
    module {
        single(named("soundstripeBaseUrl")) { server.url("") }
        single(named("feedFmBaseUrl")) { server.url("") }
        single(named("mubertEndpoint")) { server.url(MubertRoutes.ENDPOINT) }
        single { network }
    }
))

/** The views with [id] under this one that a person sees: shown, and on the screen (not on a page beside it). */
fun View.shown(id: Int): List<View> {
    val width = rootView.width
    val found = mutableListOf<View>()
    fun walk(v: View) {
        val at = IntArray(2).also { v.getLocationOnScreen(it) }
        if (v.id == id && v.isShown && at[0] < width && at[0] + v.width > 0) found += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return found.sortedBy { IntArray(2).also { p -> it.getLocationOnScreen(p) }[1] }
}

/** The texts a person reads in the views with [id] under this one. */
fun View.texts(id: Int): List<String> = shown(id).map { (it as TextView).text.toString() }

/** The shown view with [id] that reads [text], once it shows. */
fun View.withText(id: Int, text: String): View {
    FlowTesting.waitFor { texts(id).contains(text) }
    return shown(id).first { (it as TextView).text.toString() == text }
}

/** The one shown view with [id], once it shows. */
fun View.one(id: Int): View {
    FlowTesting.waitFor { shown(id).isNotEmpty() }
    return shown(id).first()
}

/** Types [text] into [field] as a keyboard would, then pauses a second (searches wait for the typing to stop). */
fun type(field: TextView, text: String) {
    field.text = text
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/**
 * Drags [list] by finger until the row with a view [id] reading [text] is whole in it (towards the row once it
 * shows, else up, or [down]); gives that view. At the list's end it waits for more rows to come.
 */
fun scrollTo(list: View, id: Int, text: String, down: Boolean = false): View {
    fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
    fun target() = list.shown(id).firstOrNull { (it as TextView).text.toString() == text }
    val end = System.currentTimeMillis() + 20_000
    // a drag flings the list on; each turn back drags half as far
    var step = list.height / 3f
    var last = 0f
    while (System.currentTimeMillis() < end) {
        val row = target()?.let(::rowOf)
        if (row != null && top(row) >= top(list) && top(row) + row.height <= top(list) + list.height) return target()!!
        val dy = if (row == null) (if (down) step else -step)
        else (top(list) + list.height / 2f - top(row) - row.height / 2f).coerceIn(-step, step)
        if (dy * last < 0) step = maxOf(step / 2, 8f)
        last = dy
        if (list.canScrollVertically(if (dy < 0) 1 else -1)) FlowTesting.drag(list, 0f, dy)
        else {
            FlowTesting.idle()
            Thread.sleep(20)
        }
    }
    error("$text not reached")
}

/**
 * The display shows [ms] of frames of [view]'s window: what moves by frames (a flung wave settling) moves on.
 * Robolectric draws no frames by itself.
 */
fun showFrames(view: View, ms: Long) {
    val root = view.rootView
    val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
    repeat((ms / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        root.draw(canvas)
    }
}

/** The row of a list (the child of a RecyclerView) that holds [view]. */
fun rowOf(view: View): View {
    var v = view
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}

/** The window of the sheet [host] shows under [tag], once the sheet is up. */
fun sheet(host: Fragment, tag: String): View {
    FlowTesting.waitFor { (host.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
    return (host.childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
}

/** The flow started at the camera (the host example's start), once the camera screen shows. */
fun cameraScreen(): Fragment {
    val activity = FlowTesting.launch(VideoCreationActivity.startFromCamera(FlowTesting.app))
    FlowTesting.waitFor { activity.shown is CameraFragment }
    return activity.shown!!
}

/** A finger on the camera's music button (at its top or its side, as the camera places it). */
fun pickMusic(camera: Fragment) {
    val screen = camera.requireView()
    FlowTesting.click((screen.shown(CameraR.id.cameraOverlayMusicTopBtn) + screen.shown(CameraR.id.cameraOverlayMusicBottomBtn)).first())
}
