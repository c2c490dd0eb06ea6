/*
 * Lets a host fragment pick a track from the audio browser bottom sheet. requestContent wraps the
 * extras in an Intent returned as RequestUi. handleResult reads the track parameters from that
 * Intent to build AudioBrowserArgs. It passes only the last track, track type and minimum
 * duration, with no video duration, start position or cutting flag.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserArgs
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import java.lang.ref.WeakReference

internal class AudioBrowserMusicProvider : ContentFeatureProvider<TrackData, Fragment> {

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (result: TrackData?) -> Unit,
    ) {
        // Any missing step (no extras, no parameters, or a host fragment already collected) skips
        // the sheet silently. The host's type decides observeActiveAudioTrack.
        intent.extras?.let { bundle ->
            ProvideTrackContract.obtainParams(bundle)?.let { params ->
                hostComponent.get()?.let { host ->
                    AudioBrowserBottomSheet.newInstance(
                        AudioBrowserArgs(
                            observeActiveAudioTrack = host is ActiveAudioTrackObserver,
                            lastTrack = params.lastProvidedTrackData,
                            trackType = params.type,
                            minTrackDurationMs = params.minDuration
                        )
                    ).show(host.childFragmentManager, "AudioBrowserBottomSheet")
                }
            }
        }
    }

    override fun requestContent(
        context: Context,
        extras: Bundle
    ): ContentFeatureProvider.Result<TrackData> {
        val intent = Intent()
        intent.putExtras(extras)
        return ContentFeatureProvider.Result.RequestUi(intent)
    }
}
