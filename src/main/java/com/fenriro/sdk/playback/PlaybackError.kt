/*
 * Models playback failures as a closed hierarchy: video errors carrying a code name and optional
 * message, or an effect failure keyed by the effect's UUID.
 */
package com.fenriro.sdk.playback

import java.util.UUID

sealed class PlaybackError {

    sealed class Video : PlaybackError() {

        /**
         * Nullable here, but each shown subclass narrows it to non-null.
         */
        abstract val codeName: String?

        data class Source(override val codeName: String, val msg: String?) : Video()

        data class Renderer(override val codeName: String, val msg: String?) : Video()

        data class Remote(override val codeName: String, val msg: String?) : Video()

        data class Unexpected(override val codeName: String, val msg: String?) : Video()

        data class Other(override val codeName: String, val msg: String?) : Video()
    }

    data class Effects(val effectId: UUID, val msg: String?) : PlaybackError()
}
