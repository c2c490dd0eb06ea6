/*
 * States of the load-more footer: button, progress bar, or none.
 */
package com.fenriro.sdk.audiobrowser.ui

internal sealed class PlaceholderState {
    object LoadMore : PlaceholderState()
    object Loading : PlaceholderState()
    object Idle : PlaceholderState()
}
