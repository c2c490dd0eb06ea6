/*
 * Turns a raw JSON string into a FeaturesConfig by running one extension parser per feature
 * section on the same JSONObject. The AI clipping, AI captions and GIF picker sections become null
 * when their key is absent or unreadable. The audio browser, editor and drafts sections fall back
 * to their default builders instead. A JSONException, whether inside a section or from malformed
 * top-level JSON, yields defaults and is not rethrown.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

fun JSONObject.parseAiCaptionsConfig(): AiCaptionsConfig? {
  try {
    val aiCaptions = optJSONObject("aiCaptions") ?: return null
    // optString does not return null for missing keys, so the config is still built when
    // individual fields are absent.
    val uploadUrl = aiCaptions.optString("uploadUrl")
    val transcribeUrl = aiCaptions.optString("transcribeUrl")
    val apiKey = aiCaptions.optString("apiKey")
    return AiCaptionsConfig(uploadUrl, transcribeUrl, apiKey)
  } catch (_: JSONException) {
    return null
  }
}

fun JSONObject.parseAiClippingConfig(): AiClippingConfig? {
  try {
    val aiClipping = optJSONObject("aiClipping") ?: return null
    val dataUrl = aiClipping.optString("audioDataUrl")
    val tracksUrl = aiClipping.optString("audioTracksUrl")
    return AiClippingConfig(dataUrl, tracksUrl)
  } catch (_: JSONException) {
    return null
  }
}

fun JSONObject.parseAudioBrowserConfig(): AudioBrowserConfig {
  return try {
    val audioBrowser = optJSONObject("audioBrowser") ?: return defaultAudioBrowserConfig()
    val source = audioBrowser.optString("source")
    // A missing params object stays null and is passed on as is.
    val params = audioBrowser.optJSONObject("params")
    AudioBrowserConfig(source, params)
  } catch (_: JSONException) {
    defaultAudioBrowserConfig()
  }
}

fun JSONObject.parseDraftsConfig(): DraftsConfig {
  return try {
    val draftsConfig = optJSONObject("draftsConfig") ?: return defaultDraftsConfig()
    DraftsConfig(draftsConfig.optString("option"))
  } catch (_: JSONException) {
    defaultDraftsConfig()
  }
}

fun JSONObject.parseEditorConfig(): EditorConfig {
  return try {
    val editorConfig = optJSONObject("editorConfig") ?: return defaultEditorConfig()
    // optBoolean gives false when the key is missing or not a boolean, so aspect fill is off
    // unless explicitly enabled.
    EditorConfig(editorConfig.optBoolean("enableVideoAspectFill"))
  } catch (_: JSONException) {
    defaultEditorConfig()
  }
}

fun JSONObject.parseGifPickerConfig(): GifPickerConfig? {
  try {
    val gifPickerConfig = optJSONObject("gifPickerConfig") ?: return null
    val giphyApiKey = gifPickerConfig.optString("giphyApiKey")
    return GifPickerConfig(giphyApiKey)
  } catch (_: JSONException) {
    return null
  }
}

fun parseFeaturesConfig(rawConfigParams: String?): FeaturesConfig {
  // Null and empty input skip parsing entirely.
  if (rawConfigParams.isNullOrEmpty()) {
    return defaultFeaturesConfig()
  }
  return try {
    val json = JSONObject(rawConfigParams)
    // Arguments are positional, so clipping must come before captions to match the FeaturesConfig
    // constructor.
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
