/*
 * Opens the music editor by replacing the given container's content with a MusicEditorFragment
 * built from the video ranges. The fragment is added to the back stack so the previous screen can
 * return.
 */
package com.fenriro.sdk.ve.flow.music

import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import com.fenriro.sdk.veui.ui.music.MusicEditorFragment
import java.lang.ref.WeakReference
import androidx.appcompat.app.AppCompatActivity

class TimelineMusicEditorLauncher : MusicEditorLauncher {
    override fun launchMusicEditor(containerId: Int, activityRef: WeakReference<AppCompatActivity>, videoRanges: VideoRangeList) {
        // Does nothing if the activity has already been collected, since the weak reference does
        // not keep it alive.
        activityRef.get()?.run {
            supportFragmentManager.replaceFragment(
                fragment = MusicEditorFragment.newInstance(videoRanges),
                tag = "MusicEditorFragment",
                containerId = containerId,
                addToBackStack = true,
                allowStateLoss = true,
            )
        }
    }
}
