/*
 * Carries the capabilities and limits a license grants as one immutable value, with an optional
 * time window, and one method that combines two audio flags into a derived flag.
 */
package com.fenriro.sdk.core.license

import java.util.Date

data class License(
	val collectStats: Boolean,
	val collectVEAnalytics: Boolean,
	val timeBombInfo: TimeBombInfo?,
	val supportsFaceAR: Boolean,
	val maxFaces: Int,
	val postProcessingEffects: Set<Long>,
	val arCloudUrl: String?,
	val supportsPip: Boolean,
	val isPlatformSupported: Boolean,
	val supportsFHD: Boolean,
	val supportsBgSeparation: Boolean,
	val supportsVeSdk: Boolean,
	val supportsPlaybackApi: Boolean,
	val supportsExportApi: Boolean,
	val supportsClosedCaptions: Boolean,
	val supportsAutoCut: Boolean,
	val supportsMusicLibrary: Boolean,
	val supportsSoundstripe: Boolean,
	val supportsPhotoEditor: Boolean,
	val faceARonlyForPhotoEditor: Boolean = false,
	val supportsFeedFM: Boolean,
) {

	/**
	 * Computed on each call from the stored flags, so supportsFeedFM false and supportsSoundstripe
	 * true still yields true.
	 */
	fun supportsAudioBrowserV2() = supportsFeedFM || supportsSoundstripe

	/**
	 * Holds begin and end as plain Dates; this class does not check that begin precedes end.
	 */
	data class TimeBombInfo(val begin: Date, val end: Date)
}
