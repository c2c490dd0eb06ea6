package unnamed

import org.json.JSONException
import org.json.JSONObject

/**
 * Returns null when "aiCaptions" is absent or not an object; a missing field inside it becomes an
 * empty string, not null.
 */
fun JSONObject.parseAiCaptionsConfig(): AiCaptionsConfig? {
  try {
    val obj = optJSONObject("aiCaptions") ?: return null
    val uploadUrl = obj.optString("uploadUrl")
    val transcribeUrl = obj.optString("transcribeUrl")
    val apiKey = obj.optString("apiKey")
    return AiCaptionsConfig(uploadUrl, transcribeUrl, apiKey)
  } catch (_: JSONException) {
    return null
  }
}

/**
 * Same rules as the captions parser: no "aiClipping" object gives null, and missing URLs become
 * empty strings.
 */
fun JSONObject.parseAiClippingConfig(): AiClippingConfig? {
  try {
    val obj = optJSONObject("aiClipping") ?: return null
    val dataUrl = obj.optString("audioDataUrl")
    val tracksUrl = obj.optString("audioTracksUrl")
    return AiClippingConfig(dataUrl, tracksUrl)
  } catch (_: JSONException) {
    return null
  }
}

/**
 * Unlike the nullable parsers, this always yields a config and falls back to the default when
 * "audioBrowser" is absent.
 */
fun JSONObject.parseAudioBrowserConfig(): AudioBrowserConfig {
  return try {
    val obj = optJSONObject("audioBrowser") ?: return defaultAudioBrowserConfig()
    val source = obj.optString("source")
    // Null when "params" is missing or not an object.
    val params = obj.optJSONObject("params")
    AudioBrowserConfig(source, params)
  } catch (_: JSONException) {
    defaultAudioBrowserConfig()
  }
}

fun JSONObject.parseDraftsConfig(): DraftsConfig {
  return try {
    val obj = optJSONObject("draftsConfig") ?: return defaultDraftsConfig()
    DraftsConfig(obj.optString("option"))
  } catch (_: JSONException) {
    defaultDraftsConfig()
  }
}

fun JSONObject.parseEditorConfig(): EditorConfig {
  return try {
    val obj = optJSONObject("editorConfig") ?: return defaultEditorConfig()
    // A missing flag reads as false.
    EditorConfig(obj.optBoolean("enableVideoAspectFill"))
  } catch (_: JSONException) {
    defaultEditorConfig()
  }
}

fun JSONObject.parseGifPickerConfig(): GifPickerConfig? {
  try {
    val obj = optJSONObject("gifPickerConfig") ?: return null
    val giphyApiKey = obj.optString("giphyApiKey")
    return GifPickerConfig(giphyApiKey)
  } catch (_: JSONException) {
    return null
  }
}

/**
 * Null, empty or malformed input gives the full default config. Each section is parsed on its own,
 * so one absent section does not reset the others.
 */
fun parseFeaturesConfig(rawConfigParams: String?): FeaturesConfig {
  if (rawConfigParams.isNullOrEmpty()) {
    return defaultFeaturesConfig()
  }
  return try {
    val json = JSONObject(rawConfigParams)
    FeaturesConfig(
      json.parseAiClippingConfig(),
      json.parseAiCaptionsConfig(),
      json.parseAudioBrowserConfig(),
      json.parseEditorConfig(),
      json.parseDraftsConfig(),
      json.parseGifPickerConfig(),
    )
  } catch (_: JSONException) {
    defaultFeaturesConfig()
  }
}
