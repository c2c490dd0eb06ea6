/*
 * Builds the list of typefaces offered for text on video once, when the provider is constructed.
 * It reads the platform's internal name-to-Typeface map and pairs each entry with a file under
 * /system/fonts, named by the result of parsing the fonts XML. Fonts extracted from the given
 * resource array come first, ahead of the system ones. If any step throws, it logs a warning and
 * returns only the extracted resource fonts, or an empty list.
 */
package com.fenriro.sdk.veui.domain.textonvideo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.extractFonts
import com.fenriro.sdk.veui.domain.textonvideo.parser.parseFontsXML
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import java.io.File

internal class MainTextOnVideoTypefaceProvider(
    context: Context,
    private val fontsArrayResId: Int? = null
) : TextOnVideoTypefaceProvider {

    @SuppressLint("DiscouragedPrivateApi")
    override val textOnVideoTypefaceResources: List<TextOnVideoTypeface> =
        try { // Getting systemFontMap via reflection because it's not presented at the public API
            val defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            val systemFontMapField = defaultTypeface.javaClass.getDeclaredField("sSystemFontMap")
            systemFontMapField.isAccessible = true
            // Throws if the field is absent or not a Map; the catch then returns only the bundled fonts.
            val systemFontMap = systemFontMapField.get(defaultTypeface) as Map<*, *>
            val systemFontFiles = parseFontsXML()
            // Entries with a non-String key or a non-Typeface value are dropped.
            val systemFontsData = systemFontMap.mapNotNull { entry ->
                val fontName = entry.key as? String ?: return@mapNotNull null
                val fontFace = entry.value as? Typeface ?: return@mapNotNull null
                TextOnVideoTypeface(
                    fontName,
                    fontFace,
                    File("/system/fonts/" + systemFontFiles[fontName])
                )
            }

            // Without a resource array id there are no bundled fonts.
            val bundledFonts = fontsArrayResId?.let {
                extractFonts(context, it)
            } ?: emptyList()

            SdkLogger.debug("TypefaceProvider", "System fonts $systemFontsData")
            bundledFonts.map { TextOnVideoTypeface(it.first, it.second, resId = it.third) } + systemFontsData
        } catch (e: Exception) {
            SdkLogger.warning("TypefaceProvider", "Error while loading system fonts", e)
            // runCatching keeps a second extraction failure from escaping the constructor, and in
            // that case it yields an empty list.
            runCatching {
                fontsArrayResId?.let { extractFonts(context, it) }
                    ?.map { TextOnVideoTypeface(it.first, it.second, resId = it.third) }
            }.getOrNull() ?: emptyList()
        }
}
