package com.fenriro.sdk.veui.data

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.ve.domain.VideoRangeList
import java.lang.ref.WeakReference

/**
 * Opens the music editor for the given clips in the activity's container.
 */
interface MusicEditorLauncher {
    fun launchMusicEditor(containerId: Int, activityRef: WeakReference<AppCompatActivity>, videoRanges: VideoRangeList)
}
