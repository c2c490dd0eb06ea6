/*
 * Models the saved state of object effects placed on a video timeline, as three kinds: text,
 * sticker and blur. Each kind is a data class that overrides the shared identity, position and
 * timing properties and passes them up to the sealed parent, which exposes startOnTimelineMs and
 * effectDurationMs for SerializableEffectParams. Because the parent is sealed, a when over it can
 * cover all three kinds exhaustively.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

@Keep
sealed class SerializableObjectEffectParams(
    open val uuid: ParcelUuid,
    open val coordinatesParams: ObjectEffectCoordinatesParams,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    open val timelineIndex: Int,
    open val creationTimestampMs: Long
) : SerializableEffectParams {

    /**
     * The shared fields are constructor properties here, so equals, hashCode and copy compare and
     * copy them along with bitmapUri and appearanceParams.
     */
    data class Text(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,

        val bitmapUri: Uri,
        val appearanceParams: TextOnVideoAppearanceParams,
    ) : SerializableObjectEffectParams(
        uuid,
        coordinatesParams,
        startOnTimelineMs,
        effectDurationMs,
        timelineIndex,
        creationTimestampMs
    )

    /**
     * Adds a content uri, a title and a high-resolution flag alongside a plain hiResUrl string,
     * all non-null.
     */
    data class Sticker(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val uri: Uri,
        val title: String,
        val isHiRes: Boolean,
        val hiResUrl: String
    ) : SerializableObjectEffectParams(
        uuid,
        coordinatesParams,
        startOnTimelineMs,
        effectDurationMs,
        timelineIndex,
        creationTimestampMs
    )

    /**
     * Stores its type as a free String rather than an enum, plus a title, its titleIndex, a bitmap
     * Uri and an integer squareSize.
     */
    data class Blur(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val title: String,
        val titleIndex: Int,
        val type: String,
        val bitmapUri: Uri,
        val squareSize: Int

    ) : SerializableObjectEffectParams(
        uuid,
        coordinatesParams,
        startOnTimelineMs,
        effectDurationMs,
        timelineIndex,
        creationTimestampMs
    )

}
