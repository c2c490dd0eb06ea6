/*
 * Loading states; the tracks screen shows its spinner only for First.
 */
package com.fenriro.sdk.audiobrowser.ui

sealed class AudioContentLoadingStatus {
    object Idle : AudioContentLoadingStatus()
    object InProgress : AudioContentLoadingStatus()
    object First : AudioContentLoadingStatus()
    object More : AudioContentLoadingStatus()
}
