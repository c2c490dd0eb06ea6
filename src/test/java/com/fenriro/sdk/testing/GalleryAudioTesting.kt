package com.fenriro.sdk.testing

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.ve.util.InternetAvailabilityInterceptor
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Interceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem

/*
 * Test code only: the host of the gallery and music screens in their tests, and small doubles for the
 * services of other parts that those screens take from Koin.
 */

/** The app's activity as the flow has it: a container for the screens; it takes the gallery's result. */
class GalleryAudioHostActivity : AppCompatActivity(), OnGalleryResultHandler {
    val galleryResults = mutableListOf<Pair<OpenGalleryMode, List<Uri>>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.videoCreationFragmentContainer })
    }

    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) {
        galleryResults += mode to uris
    }
}

/** A screen that asks for music, as the camera and the editor do; it takes the chosen track. */
class MusicHostFragment : Fragment(), OnMusicTrackHandler {
    val tracks = mutableListOf<TrackData?>()

    override fun handleMusicTrack(trackData: TrackData?) {
        tracks += trackData
    }
}

/** An implementation of [T] whose members answer from [answers] by name; the others do nothing. */
inline fun <reified T> double(vararg answers: Pair<String, (Array<out Any?>) -> Any?>): T {
    val byName = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        val args = args ?: emptyArray()
        when {
            method.name in byName -> byName.getValue(method.name)(args)
            method.name == "equals" -> proxy === args[0]
            method.name == "hashCode" -> System.identityHashCode(proxy)
            method.name == "toString" -> "double of ${T::class.java.simpleName}"
            method.returnType == Boolean::class.javaPrimitiveType -> false
            method.returnType == Int::class.javaPrimitiveType -> 0
            method.returnType == Long::class.javaPrimitiveType -> 0L
            method.returnType == Float::class.javaPrimitiveType -> 0f
            else -> null
        }
    } as T
}

/** The device is online: its active network offers the internet, as the music services' interceptor checks. */
fun goOnline(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(
        connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    )
}

/**
 * The services of other parts that the music screens take from Koin: the project's network interceptor and
 * duration formatter, and doubles for playback, raw-data extraction, track validation, connection state
 * (connected) and the session storage (its audio folder is [storage]/audio).
 */
fun musicServicesModule(app: Application, storage: File): Module = module {
    single<Interceptor>(named("internetAvailabilityInterceptor")) {
        InternetAvailabilityInterceptor(app.getSystemService(ConnectivityManager::class.java))
    }
    factory(named("audioDurationFormatter")) { DurationFormatter() }
    factory<ImageLoader> { double() }
    single<AudioPlayer> { double() }
    single<MusicDataExtractor> { double() }
    single<TrackDataValidator> { double("validateByUri" to { TrackDataValidationResult.ACCEPTABLE }) }
    single<ConnectionManager> { double("getHasConnection" to { MutableStateFlow(ConnectionState.CONNECTED) }) }
    single<DraftManager> {
        double("getStorageProvider" to {
            double<MediaSessionStorageProvider>("getAudioDir" to { File(storage, "audio").apply { mkdirs() } })
        })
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
 * Runs the main looper (its clock moving on, so animations and delays end) until [condition] holds; work on
 * other threads (network, IO) goes on meanwhile.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val start = System.currentTimeMillis()
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() - start < timeoutMs) { "timed out" }
        Thread.sleep(20)
    }
}
