package com.fenriro.sdk.audiobrowser.musiclibrary

import okhttp3.ResponseBody

/**
 * Raw answer of the host's music library; the track loader parses its JSON itself.
 */
typealias MusicLibraryResponseBody = ResponseBody
