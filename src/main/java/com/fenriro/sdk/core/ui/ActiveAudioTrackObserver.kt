package com.fenriro.sdk.core.ui

/**
 * Marks a host that shows the active audio track, so the music screens show it too.
 */
interface ActiveAudioTrackObserver
