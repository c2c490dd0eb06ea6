/*
 * Discard request whose flag says whether the captions screen closes too.
 */
package com.fenriro.sdk.veui.ui.captions.data

internal data class DiscardCaptionsEvent(val closeCaptionsScreen: Boolean)
