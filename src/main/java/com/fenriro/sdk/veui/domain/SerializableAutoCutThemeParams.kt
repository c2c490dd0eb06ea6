/*
 * Holds a list of themes together with the index of the chosen one.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.Keep

@Keep
data class SerializableAutoCutThemeParams(
    val selectedThemeIndex: Int,
    val themes: List<SerializableAutoCutTheme>
)
