/*
 * Shows the audio browser bottom sheet to provide a track, in two steps. requestContent stores the
 * cutting flag and the start position from the extras and asks the host to show UI. handleResult
 * later reads those stored values, so it should be called after requestContent on the same
 * instance.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2Args
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2BottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import java.lang.ref.WeakReference

class FenriroMusicProvider : ContentFeatureProvider<TrackData, Fragment> {

    /**
     * If handleResult runs without an earlier requestContent, it uses these defaults: cutting on
     * and position 0.
     */
    private var requireCutting = true
    private var fromPositionMs = 0L

    /**
     * The whole extras bundle is copied into the intent that is returned with RequestUi.
     */
    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<TrackData> {
        requireCutting = extras.getBoolean("EXTRA_REQUIRE_CUTTING", true)
        fromPositionMs = extras.getLong("EXTRA_FROM_POSITION", 0L)

        val extra = Intent().apply {
            putExtras(extras)
        }

        return ContentFeatureProvider.Result.RequestUi(extra)
    }

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData?) -> Unit
    ) {
        // Returns without showing anything if the intent has no extras, if obtainParams yields
        // null, or if the host fragment has been garbage-collected.
        val args =
            intent.extras?.let { ProvideTrackContract.obtainParams(it) } ?: return

        val fragment = hostComponent.get() ?: return
        // Active-track observation is turned on only when the host fragment implements
        // ActiveAudioTrackObserver; the sheet is shown in the fragment's child manager under the
        // tag AudioBrowserV2.
        AudioBrowserV2BottomSheet.newInstance(
            AudioBrowserV2Args(
                observeActiveAudioTrack = fragment is ActiveAudioTrackObserver,
                lastTrack = args.lastProvidedTrackData,
                trackType = args.type,
                minTrackDurationMs = args.minDuration,
                videoDurationMs = args.videoDuration,
                fromPositionMs = fromPositionMs,
                requireCutting = requireCutting
            )
        ).show(fragment.childFragmentManager, "AudioBrowserV2")
    }
}
