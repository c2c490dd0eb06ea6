/*
 * Keeps the RequestTrack endpoint name, the same path MubertApi.requestTracks posts to.
 */
package com.fenriro.sdk.audiobrowser.mubert

const val REQUEST_TRACK = "RequestTrack"
