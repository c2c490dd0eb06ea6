package unnamed

import com.giphy.sdk.core.models.enums.RatingType
import com.giphy.sdk.core.models.enums.RenditionType

/**
 * The GIF picker settings the React Native host sets, by [SettingKey]; a key never set keeps the
 * picker's own default.
 */
class GiphySettings(private val values: MutableMap<SettingKey, Any?> = mutableMapOf()) {
    operator fun get(key: SettingKey): Any? = values[key]

    fun copy() = GiphySettings(values.toMutableMap())

    fun setRenditionType(type: RenditionType?) = values.set(SettingKey.renditionType, type)

    fun setConfirmationRenditionType(type: RenditionType?) = values.set(SettingKey.confirmationRenditionType, type)

    fun setRating(rating: RatingType) = values.set(SettingKey.rating, rating)

    fun setShowConfirmationScreen(show: Boolean) = values.set(SettingKey.showConfirmationScreen, show)

    fun setShowSuggestionsBar(show: Boolean) = values.set(SettingKey.showSuggestionsBar, show)

    fun setSelectedContentType(type: MediaType) = values.set(SettingKey.selectedContentType, type)

    fun setMediaTypeConfig(types: Array<MediaType>) = values.set(SettingKey.mediaTypeConfig, types)

    fun setEnableDynamicText(enable: Boolean) = values.set(SettingKey.enableDynamicText, enable)

    fun setShowCheckeredBackground(show: Boolean) = values.set(SettingKey.showCheckeredBackground, show)

    fun setStickerColumnCount(count: Int) = values.set(SettingKey.stickerColumnCount, count)

    fun setTheme(theme: Theme) = values.set(SettingKey.theme, theme)

    fun setClipsPreviewRenditionType(type: RenditionType?) = values.set(SettingKey.clipsPreviewRenditionType, type)
}

/**
 * The keys of the host's GIF picker options; the names are the option names.
 */
enum class SettingKey {
    renditionType, confirmationRenditionType, rating, showConfirmationScreen, showSuggestionsBar, selectedContentType,
    mediaTypeConfig, enableDynamicText, showCheckeredBackground, stickerColumnCount, theme, clipsPreviewRenditionType
}

/**
 * The kinds of content the GIF picker shows.
 */
enum class MediaType { gif, sticker, text, emoji, video }

/**
 * The GIF picker's look: as the system's, light or dark.
 */
enum class Theme { Automatic, Light, Dark }
