/*
 * Carries options that shape the object editor's action list.
 */
package com.fenriro.sdk.veui.ui.`object`.data

internal data class ActionProviderParams(
    val enableCaptions: Boolean
)
