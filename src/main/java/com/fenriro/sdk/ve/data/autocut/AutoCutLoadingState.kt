/*
 * The result of loading themes: either a list of themes or an error message, which may be null.
 */
package com.fenriro.sdk.ve.data.autocut

sealed class AutoCutLoadingState {
    data class Success(val themes: List<AutoCutTheme>) : AutoCutLoadingState()
    data class Error(val message: String?) : AutoCutLoadingState()
}
