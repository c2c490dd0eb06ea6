package unnamed

import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserMusicProvider
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SimpleMusicTrackProvider
import org.json.JSONObject

/**
 * The features the React Native host configures (see parseFeaturesConfig); FeatureModule turns
 * them into the flow's Koin definitions.
 */
class FeaturesConfig(
    val aiClippingConfig: AiClippingConfig?,
    val aiCaptionsConfig: AiCaptionsConfig?,
    val musicConfig: AudioBrowserConfig,
    val scaleConfig: EditorConfig,
    val draft: DraftsConfig,
    val gifPickerConfig: GifPickerConfig?,
)

/**
 * The parameters FeatureModule is built from.
 */
typealias ConfigParams = FeaturesConfig

/**
 * AutoCut's servers: [audioDataUrl] gives the audio data, [audioTracksUrl] the audio tracks.
 */
class AiClippingConfig(val audioDataUrl: String, val audioTracksUrl: String)

class AiCaptionsConfig(val uploadUrl: String, val transcribeUrl: String, val apiKey: String)

/**
 * The music provider by name ("fenriroMusic", "mubert", "soundstripe"; anything else keeps the
 * simple one) and its parameters; params' "musicLibrary" object, when given, is the host's own
 * music library (MusicLibraryConfig's fields by name).
 */
class AudioBrowserConfig(val providerName: String, val params: JSONObject?) {
    val provider: ContentFeatureProvider<TrackData, Fragment> = when (providerName) {
        "fenriroMusic" -> FenriroMusicProvider()
        "mubert" -> AudioBrowserMusicProvider()
        "soundstripe" -> SoundstripeProvider()
        else -> SimpleMusicTrackProvider()
    }

    val musicLibraryConfig: MusicLibraryConfig? = params?.optJSONObject("musicLibrary")?.let { json ->
        MusicLibraryConfig(
            authHeaderName = json.optString("authHeaderName"),
            authHeaderValue = json.optString("authHeaderValue"),
            allTracksUrl = json.optString("allTracksUrl"),
            homeUrl = json.optString("homeUrl"),
            collectionsUrl = json.optString("collectionsUrl"),
            genresUrl = json.optString("genresUrl"),
            collectionTracksUrl = json.optString("collectionTracksUrl"),
            genreTracksUrl = json.optString("genreTracksUrl"),
            favoriteTracksUrl = json.optString("favoriteTracksUrl"),
            addFavoriteTrackUrl = json.optString("addFavoriteTrackUrl"),
            removeFavoriteTrackUrl = json.optString("removeFavoriteTrackUrl"),
            recentTrackUrl = json.optString("recentTrackUrl"),
            searchTracksUrl = json.optString("searchTracksUrl"),
            tracksPerPage = json.optInt("tracksPerPage", 20),
        )
    }
}

/**
 * [enabled]: the video fills the editor's view (aspect fill); off, it is shown whole.
 */
class EditorConfig(val enabled: Boolean)

/**
 * [option] names a DraftConfig, case ignored; anything else asks whether to save.
 */
class DraftsConfig(val option: String) {
    val config: DraftConfig = DraftConfig.entries.find { it.name.equals(option, ignoreCase = true) }
        ?: DraftConfig.ENABLED_ASK_TO_SAVE
}

/**
 * [giphyApiKey]: the Giphy key the GIF picker is configured with.
 */
class GifPickerConfig(val giphyApiKey: String)

fun defaultAudioBrowserConfig() = AudioBrowserConfig("", null)

fun defaultEditorConfig() = EditorConfig(true)

fun defaultDraftsConfig() = DraftsConfig("")

fun defaultFeaturesConfig() =
    FeaturesConfig(null, null, defaultAudioBrowserConfig(), defaultEditorConfig(), defaultDraftsConfig(), null)
