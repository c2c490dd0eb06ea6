/*
 * Lets a host fragment pick a track from a music library bottom sheet, in two steps.
 * requestContent copies the caller's extras into a new Intent and returns it as a RequestUi
 * result. handleResult later reads the track parameters back from that Intent's extras and shows
 * the sheet in the host's child fragment manager. Subclasses only supply fromRecommendedSound,
 * which sets whether the sheet requires cutting.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2Args
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import java.lang.ref.WeakReference

abstract class AbstractMusicLibraryProvider : ContentFeatureProvider<TrackData, Fragment> {

    /**
     * When true, the sheet opens with requireCutting false; when false, cutting is required.
     */
    abstract val fromRecommendedSound: Boolean

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (result: TrackData?) -> Unit,
    ) {
        // The sheet is shown only if the Intent has extras, parameters can be read from them, and
        // the weakly held host fragment is still alive; otherwise nothing happens.
        // observeActiveAudioTrack is true only when the host implements ActiveAudioTrackObserver.
        intent.extras?.let { bundle ->
            ProvideTrackContract.obtainParams(bundle)?.let { params ->
                hostComponent.get()?.let { host ->
                    MusicLibraryBottomSheet.newInstance(
                        AudioBrowserV2Args(
                            observeActiveAudioTrack = host is ActiveAudioTrackObserver,
                            lastTrack = params.lastProvidedTrackData,
                            trackType = params.type,
                            minTrackDurationMs = params.minDuration,
                            videoDurationMs = params.videoDuration,
                            fromPositionMs = 0L,
                            requireCutting = !fromRecommendedSound,
                        )
                    ).show(host.childFragmentManager, MusicLibraryBottomSheet.TAG)
                }
            }
        }
    }

    override fun requestContent(
        context: Context,
        extras: Bundle,
    ): ContentFeatureProvider.Result<TrackData> {
        val intent = Intent()
        intent.putExtras(extras)
        return ContentFeatureProvider.Result.RequestUi(intent)
    }
}
