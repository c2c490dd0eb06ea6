/*
 * Reads the system fonts XML into a map from family or alias name to a font file name. A single
 * pull-parser pass does the work. A family tag sets the current family, a font tag records a
 * weight-to-file entry for it, and an alias tag resolves through the families recorded so far.
 * After the pass, each family is given a file, and any parsing exception yields an empty map.
 */
package com.fenriro.sdk.veui.domain.textonvideo.parser

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

private const val FONTS_FILE_PATH = "/system/etc/fonts.xml"

const val SYSTEM_FONTS_DIRECTORY = "/system/fonts"

@Throws(FileNotFoundException::class)
fun parseFontsXML(): Map<String, String> {
    return parseFontsXML(File(FONTS_FILE_PATH))
}

@Throws(FileNotFoundException::class)
private fun parseFontsXML(file: File): Map<String, String> {
    // A missing file returns early, before any stream is opened.
    if (!file.exists()) return emptyMap()

    // family name -> (weight -> font file name)
    val fonts = mutableMapOf<String, MutableMap<String, String>>()
    // Alias entries are written during the pass and family entries after it, so a family entry
    // replaces an alias of the same name.
    val fontList = mutableMapOf<String, String>()
    val input = FileInputStream(file)
    try {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(input, null)

        var familyName = ""
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                val tag = parser.name
                if (tag == "family") {
                    // A family with no name resets familyName to "", so its fonts are skipped until
                    // the next named family.
                    familyName = parser.getAttributeValue(null, "name") ?: ""
                }

                val weight = parser.getAttributeValue(null, "weight")
                val style = parser.getAttributeValue(null, "style")

                if (tag == "font" && familyName.isNotEmpty() && weight.isNotEmpty()) {
                    // Moves onto the tag's text, which holds the file name. The loop's own next()
                    // then steps past it.
                    parser.next()
                    if (parser.eventType == XmlPullParser.TEXT) {
                        val name = parser.text.trim()
                        if (!fonts.containsKey(familyName)) {
                            fonts[familyName] = mutableMapOf()
                        }
                        // the normal style wins over other styles of the same weight
                        if (fonts[familyName]?.containsKey(weight) == false ||
                            style == "normal"
                        ) {
                            fonts[familyName]?.set(weight, name)
                        }
                    }
                }

                // An alias sees only families declared above it. An unknown target or weight maps
                // to an empty string.
                if (tag == "alias") {
                    val name = parser.getAttributeValue(null, "name")!!
                    val to = parser.getAttributeValue(null, "to")
                    val aliasWeight =
                        parser.getAttributeValue(null, "weight") ?: fonts[to]?.keys?.first()
                    fontList[name] = aliasWeight?.let { fonts[to]?.get(aliasWeight) }.orEmpty()
                }
            }
            eventType = parser.next()
        }
        // each family maps to the file of its first listed weight
        fonts.forEach { family ->
            val default = family.value.keys.first()
            fontList[family.key] = family.value[default].orEmpty()
        }
    } catch (e: Exception) {
        // Any parsing error discards partial results, and finally still closes the stream.
        return emptyMap()
    } finally {
        input.close()
    }
    return fontList
}
