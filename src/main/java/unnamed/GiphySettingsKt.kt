/*
 * Converts values from a React Native bridge map into Giphy settings and enum values.
 * parseSettings starts from a copy of the given settings, or from defaults, and changes only the
 * fields whose keys are present, using the helper parsers below. Unknown names fall back to gif
 * for media types, pg13 for ratings and Automatic for themes, while rendition parsers return null.
 */
package unnamed

import com.facebook.react.bridge.ReadableMap
import com.giphy.sdk.core.models.enums.RatingType
import com.giphy.sdk.core.models.enums.RenditionType
import java.util.Locale

/**
 * Upper-cases only a lowercase first character, using titlecase in the default locale; for example
 * "light" becomes "Light", and an empty word is returned unchanged.
 */
private fun capitalizeWord(word: String): String {
    return if (word.isNotEmpty()) {
        val firstLetter = word.substring(0, 1)
        val capitalizedFirstLetter = if(firstLetter[0].isLowerCase()) firstLetter[0].titlecase(Locale.getDefault()) else firstLetter
        capitalizedFirstLetter + word.substring(1)
    } else {
        word
    }
}

fun parseMediaType(contentType: String?): MediaType {
    // Enum names are compared with the lowercased input, so "GIF" resolves to gif; null or unknown
    // input also resolves to gif.
    return MediaType.values().firstOrNull { it.name == contentType?.lowercase() } ?: MediaType.gif
}

fun parseSettings(options: ReadableMap, initialSettings: GiphySettings?): GiphySettings {
    val newSettings = initialSettings?.copy() ?: GiphySettings()

    if (options.hasKey(SettingKey.renditionType.toString())) {
        newSettings.setRenditionType(parseRenditionType(options.getString(SettingKey.renditionType.toString())))
    }

    if (options.hasKey(SettingKey.confirmationRenditionType.toString())) {
        newSettings.setConfirmationRenditionType(parseRenditionType(options.getString(SettingKey.confirmationRenditionType.toString())))
    }

    if (options.hasKey(SettingKey.rating.toString())) {
        // An unrecognised rating falls back to pg13 rather than clearing the setting.
        newSettings.setRating(parseRatingType(options.getString(SettingKey.rating.toString())) ?: RatingType.pg13)
    }

    if (options.hasKey(SettingKey.showConfirmationScreen.toString())) {
        newSettings.setShowConfirmationScreen(options.getBoolean(SettingKey.showConfirmationScreen.toString()))
    }

    if (options.hasKey(SettingKey.showSuggestionsBar.toString())) {
        newSettings.setShowSuggestionsBar(options.getBoolean(SettingKey.showSuggestionsBar.toString()))
    }

    if (options.hasKey(SettingKey.selectedContentType.toString())) {
        newSettings.setSelectedContentType(parseMediaType(options.getString(SettingKey.selectedContentType.toString())))
    }

    if (options.hasKey(SettingKey.mediaTypeConfig.toString())) {
        val mediaTypeConfigList = options.getArray(SettingKey.mediaTypeConfig.toString())?.toArrayList()
        if (mediaTypeConfigList != null) {
            // Each array element is turned into a string and parsed, so unknown entries become gif
            // instead of being dropped.
            newSettings.setMediaTypeConfig(mediaTypeConfigList.map { parseMediaType(it.toString()) }.toTypedArray())
        }
    }

    if (options.hasKey(SettingKey.enableDynamicText.toString())) {
        newSettings.setEnableDynamicText(options.getBoolean(SettingKey.enableDynamicText.toString()))
    }

    if (options.hasKey(SettingKey.showCheckeredBackground.toString())) {
        newSettings.setShowCheckeredBackground(options.getBoolean(SettingKey.showCheckeredBackground.toString()))
    }

    if (options.hasKey(SettingKey.stickerColumnCount.toString())) {
        newSettings.setStickerColumnCount(options.getInt(SettingKey.stickerColumnCount.toString()))
    }

    if (options.hasKey(SettingKey.theme.toString())) {
        // The value has its first letter capitalised before matching, so a lowercase name can
        // match a capitalised constant; a missing or unknown value selects Automatic.
        newSettings.setTheme(Theme.values().find { it.name == capitalizeWord(options.getString(SettingKey.theme.toString()) ?: "") } ?: Theme.Automatic)
    }

    if (options.hasKey(SettingKey.clipsPreviewRenditionType.toString())) {
        newSettings.setClipsPreviewRenditionType(parseRenditionType(options.getString(SettingKey.clipsPreviewRenditionType.toString())))
    }

    return newSettings
}

fun parseRatingType(ratingName: String?): RatingType? {
    if (ratingName != null) {
        for (type in RatingType.values()) {
            // Hyphens are removed and the name lowercased before comparing, so "PG-13" is compared
            // as "pg13".
            if (type.name == ratingName.replace("-", "").lowercase()) {
                return type
            }
        }
        return null
    }

    return null
}

fun parseRenditionType(renditionName: String?): RenditionType? {
    if (renditionName != null) {
        for (type in RenditionType.values()) {
            // The name is converted to camel case first, so "fixed_width" is compared as
            // "fixedWidth".
            if (type.name == toCamelCaseKey(renditionName)) {
                return type
            }
        }
        return null
    }

    return null
}

fun toCamelCaseKey(value: String?): String? {
    // Splits on underscores, lowercases the first part in the root locale and capitalises the
    // first letter of each later part; a null value yields null.
    return value?.split("_")?.mapIndexed { index, part ->
        if (index == 0) part.lowercase(Locale.ROOT) else capitalizeWord(part)
    }?.joinToString("")
}
