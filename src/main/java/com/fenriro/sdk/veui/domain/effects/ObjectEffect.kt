package com.fenriro.sdk.veui.domain.effects

import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

/**
 * Base for effects placed on the timeline. Identity is the uuid alone, so a moved, resized or
 * retimed copy still equals the original and can replace it in sets and maps.
 */
sealed class ObjectEffect(
    override val uuid: ParcelUuid,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    override val timelineIndex: Int,
    open val coordinatesParams: ObjectEffectCoordinatesParams,
    open val creationTimestampMs: Long,
) : TimedEffect {

    /**
     * Two effects are equal only when their uuid matches. Timing, layer, coordinates, bitmaps and
     * selection are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match, so a BlurEffect and a TextEffect sharing a uuid are
        // not equal.
        if (javaClass != other?.javaClass) return false
        other as ObjectEffect
        return uuid == other.uuid
    }

    /**
     * Hashes only the uuid, to stay consistent with equals. Changing BlurEffect.selected never
     * changes the hash of an effect already stored in a hash set.
     */
    override fun hashCode() = uuid.hashCode()

    /**
     * Class about effects with blur.
     * @param uuid UUID of the effect.
     * @param selected Is the effect selected.
     * @param title Blur effect title.
     * @param type Effect blur shape type: circle or square.
     * @param titleIndex Index of the title.
     * @param maskBitmap Blur mask in the shape of circle or square.
     * @param squareSize Size of the square.
     * @param startOnTimelineMs The point on the timeline when the object effect should be displayed.
     * @param effectDurationMs How long does the object effect last.
     * @param timelineIndex The index of the layer that the object should be displayed on.
     * @param creationTimestampMs Timestamp when this blur effect was created.
     * @param coordinatesParams Effect coordinates.
     */
    data class BlurEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        var selected: Boolean,
        val title: String,
        val titleIndex: Int,
        val type: ShapeType,
        val maskBitmap: Bitmap,
        val squareSize: Int,
    ) : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs) {

        // The string checks below depend on the simple class names, so the names must not be
        // renamed or removed by code shrinking.
        @Keep
        sealed class ShapeType {
            object Square : ShapeType()
            object Circle : ShapeType()

            /**
             * Yields "Square" or "Circle" from the class name. Renaming either object changes the
             * string and breaks matching of stored values.
             */
            override fun toString(): String {
                return this::class.java.simpleName
            }

            companion object {
                /**
                 * The match is exact and case-sensitive. Any other string, including an empty one,
                 * is neither square nor circle.
                 */
                fun isSquare(type: String): Boolean = type == Square.toString()

                fun isCircle(type: String): Boolean = type == Circle.toString()
            }
        }

        // Explicitly declaring this stops the data class from generating an all-field equals,
        // which would compare bitmaps and the mutable selected flag. It keeps the uuid-only
        // identity.
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        // Lists every constructor property by hand. Add any new property here too, or it will be
        // missing from logs.
        override fun toString(): String {
            return "BlurEffect(uuid=$uuid, startOnTimelineMs=$startOnTimelineMs, " +
                "effectDurationMs=$effectDurationMs, timelineIndex=$timelineIndex, " +
                "coordinatesParams=$coordinatesParams, " +
                "creationTimestampMs=$creationTimestampMs, " +
                "selected=$selected, title=$title, titleIndex=$titleIndex, type=$type, " +
                "maskBitmap=$maskBitmap, squareSize=$squareSize)"
        }
    }

    /**
     * Class information about text on video.
     *
     * @param uuid UUID of the effect.
     * @param bitmap The bitmap which was rendered from the text.
     * @param startOnTimelineMs The point on the timeline when the object effect should be displayed.
     * @param effectDurationMs How long does the object effect last.
     * @param timelineIndex The index of the layer that the object should be displayed on.
     * @param creationTimestampMs Timestamp when this text effect was created.
     * @param coordinatesParams Effect coordinates.
     * @param appearanceParams The appearance parameters set for the text.
     * @param isCaption If the effect is caption
     */
    data class TextEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val appearanceParams: TextOnVideoAppearanceParams,
        val bitmap: Bitmap,
        val isCaption: Boolean = false,
    ) : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs) {

        /**
         * Same uuid-only identity as the base. A copy() with new text or bitmap still equals the
         * original.
         */
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        /**
         * Lists every constructor property by hand. Keep it in sync with the constructor.
         */
        override fun toString(): String {
            return "TextEffect(uuid=$uuid, startOnTimelineMs=$startOnTimelineMs, " +
                "effectDurationMs=$effectDurationMs, timelineIndex=$timelineIndex, " +
                "coordinatesParams=$coordinatesParams, " +
                "creationTimestampMs=$creationTimestampMs, " +
                "appearanceParams=$appearanceParams, " +
                "bitmap=$bitmap, " +
                "isCaption=$isCaption)"
        }
    }

    /**
     * Class information about sticker on video.
     *
     * @param uuid UUID of the effect.
     * @param uri Sticker uri.
     * @param startOnTimelineMs The point on the timeline when the object effect should be displayed.
     * @param effectDurationMs How long does the object effect last.
     * @param timelineIndex The index of the layer that the object should be displayed on.
     * @param creationTimestampMs Timestamp when this sticker effect was created.
     * @param coordinatesParams Effect coordinates.
     * @param isHiRes Is sticker of hires quality.
     * @param title Sticker title.
     * @param hiResUrl URL of the high resolution version of the sticker.
     */
    data class StickerEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val uri: Uri,
        val isHiRes: Boolean,
        val title: String,
        val hiResUrl: String,
    ) : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs) {

        /**
         * Same uuid-only identity as the base, regardless of uri or resolution.
         */
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        /**
         * Lists every constructor property by hand. Keep it in sync with the constructor.
         */
        override fun toString(): String {
            return "StickerEffect(uuid=$uuid, startOnTimelineMs=$startOnTimelineMs, " +
                "effectDurationMs=$effectDurationMs, timelineIndex=$timelineIndex, " +
                "coordinatesParams=$coordinatesParams, " +
                "creationTimestampMs=$creationTimestampMs, " +
                "uri=$uri, isHiRes=$isHiRes, title=$title, hiResUrl=$hiResUrl)"
        }
    }

    /**
     * Class information about interaction effect on video.
     *
     * @param uuid UUID of the effect.
     * @param startOnTimelineMs The point on the timeline when the object effect should be displayed.
     * @param effectDurationMs How long does the object effect last.
     * @param timelineIndex The index of the layer that the object should be displayed on.
     * @param creationTimestampMs Timestamp when this interaction effect was created.
     * @param coordinatesParams Effect coordinates.
     * @param params Interaction effect's parameters
     * @param bitmap interaction icon bitmap
     */
    data class InteractionEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val params: InteractionParams,
        val bitmap: Bitmap,
    ) : ObjectEffect(uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs) {

        /**
         * Same uuid-only identity as the base, regardless of params or icon.
         */
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        /**
         * Lists every constructor property by hand. Keep it in sync with the constructor.
         */
        override fun toString(): String {
            return "InteractionEffect(" +
                "uuid=$uuid, startOnTimelineMs=$startOnTimelineMs, effectDurationMs=$effectDurationMs, " +
                "timelineIndex=$timelineIndex, coordinatesParams=$coordinatesParams, " +
                "creationTimestampMs=$creationTimestampMs, params=$params, bitmap=$bitmap)"
        }
    }

}
