/*
 * Represents the states of a cover image: a ready URI, in progress, stopped or failed.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri

sealed class CoverDataState {
    data class Success(val uri: Uri) : CoverDataState()
    object Progress : CoverDataState()
    object Stopped : CoverDataState()
    object Failed : CoverDataState()
}
