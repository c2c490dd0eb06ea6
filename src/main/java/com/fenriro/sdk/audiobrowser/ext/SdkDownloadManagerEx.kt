/*
 * Downloads a track through SdkDownloadManager under a derived title and reports the outcome
 * through the success or fail callback rather than a return value. On success the track is copied
 * with the returned local Uri and source LOCAL, unless the manager returns Uri.EMPTY, in which
 * case the original track is passed on unchanged.
 */
package com.fenriro.sdk.audiobrowser.ext

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource

internal suspend fun SdkDownloadManager.downloadTrackInternal(
	trackData: DurationTrackData,
	categoryName: String? = null,
	success: (trackData: DurationTrackData) -> Unit,
	fail: (TrackLoadingException) -> Unit
) {
	// A category prefix wins over a subtitle suffix; e.g. category "Pop" with title "Song" gives
	// "Pop_Song".
	val trackTitle = when {
		categoryName != null -> "${categoryName}_${trackData.title}"
		!trackData.subtitle.isNullOrEmpty() -> "${trackData.title} - ${trackData.subtitle}"
		else -> trackData.title
	}
	val trackUri = trackData.uri
	// The copy keeps the derived title only when a category was given; a subtitle-derived title is
	// used only as the download name.
	when (val downloadedTrackData = download(trackUri, trackTitle)) {
		is Result.Data -> success(
			trackData.takeIf { downloadedTrackData.data == Uri.EMPTY } ?: trackData.copy(
				title = categoryName?.let { trackTitle } ?: trackData.title,
				uri = downloadedTrackData.data,
				source = TrackSource.LOCAL
			)
		)
		is Result.Failure -> fail(downloadedTrackData.exception)
	}
}

internal suspend fun SdkDownloadManager.downloadTrackInternal(
	trackData: AudioSource,
	success: (trackData: AudioSource) -> Unit,
	fail: (TrackLoadingException) -> Unit
) {
	val trackTitle = trackData.title
	val trackUri = trackData.uri
	when (val downloadedTrackData = download(trackUri, trackTitle)) {
		is Result.Data -> success(
			trackData.takeIf { downloadedTrackData.data == Uri.EMPTY } ?: trackData.copy(
				title = trackTitle,
				uri = downloadedTrackData.data,
				trackSource = TrackSource.LOCAL
			)
		)
		is Result.Failure -> fail(downloadedTrackData.exception)
	}
}
