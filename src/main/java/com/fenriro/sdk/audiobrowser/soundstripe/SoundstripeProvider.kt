/*
 * Supplies a TrackData in two steps by opening an audio browser bottom sheet. requestContent
 * stores the cutting flag and the start position from its extras, then returns a RequestUi result
 * whose Intent carries those extras. handleResult then reads track parameters from an Intent's
 * extras and shows the sheet on the host fragment, using whatever values the most recent
 * requestContent stored.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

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

/**
 * Provides an audio track by showing [AudioBrowserV2BottomSheet] with params from [ProvideTrackContract]
 */
public class SoundstripeProvider :
    ContentFeatureProvider<TrackData, Fragment> {

    /**
     * These defaults, true and 0, stay in effect if requestContent never runs. The same values are
     * used when the extras lack the keys.
     */
    private var requireCutting = true
    private var fromPositionMs = 0L

    override fun requestContent(
        context: Context,
        extras: Bundle
    ): ContentFeatureProvider.Result<TrackData> {

        requireCutting = extras.getBoolean(
            "EXTRA_REQUIRE_CUTTING",
            true
        )

        fromPositionMs = extras.getLong(
            "EXTRA_FROM_POSITION",
            0
        )

        val intent = Intent().apply {
            putExtras(extras)
        }
        return ContentFeatureProvider.Result.RequestUi(intent)
    }

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (result: TrackData?) -> Unit
    ) {
        // Nothing is shown if the Intent has no extras, if obtainParams yields null, or if the
        // fragment has already been collected. A host that implements ActiveAudioTrackObserver
        // sets the reuse-same-song flag.
        intent.extras?.let { extras ->
            ProvideTrackContract.obtainParams(extras)?.let { params ->
                hostComponent.get()?.let { fragment ->
                    val isCanReuseSameSong = fragment is ActiveAudioTrackObserver
                    AudioBrowserV2BottomSheet.newInstance(
                        AudioBrowserV2Args(
                            isCanReuseSameSong,
                            params.lastProvidedTrackData,
                            params.type,
                            params.minDuration,
                            params.videoDuration,
                            fromPositionMs = fromPositionMs,
                            requireCutting = requireCutting
                        )
                    )
                        .show(fragment.childFragmentManager, "AudioBrowserV2")
                }
            }
        }
    }
}
