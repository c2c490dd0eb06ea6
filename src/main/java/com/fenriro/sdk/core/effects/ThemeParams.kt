/*
 * Groups the sources and two paths that a ThemeProvider receives.
 */
package com.fenriro.sdk.core.effects

class ThemeParams(
    val sources: List<AutoCutVideoSource>,
    val segmentsPath: String,
    val effectsTemplatesPath: String
)
