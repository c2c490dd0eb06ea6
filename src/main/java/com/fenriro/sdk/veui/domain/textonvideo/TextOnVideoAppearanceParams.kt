/*
 * Carries the look of a text-on-video overlay and writes its Parcelable form by hand.
 * writeToParcel and Creator.createFromParcel must move the same twelve fields in the same order,
 * because the parcel holds no field names. equals and hashCode are overridden so the IntArray of
 * segments is judged by content, so two instances with equal segment values compare and hash
 * alike.
 */
package com.fenriro.sdk.veui.domain.textonvideo

import android.os.Parcel
import android.os.Parcelable

data class TextOnVideoAppearanceParams(
    val text: String,
    val link: String?,
    val alignmentType: Int,
    var textFontSize: Float,
    var textSegments: IntArray,
    val foregroundColorRes: Int,
    val backgroundColorRes: Int,
    @Deprecated(message = "use textFontName instead")val typefaceIndex: Int,
    val isTextFillBackground: Boolean,
    val textFontName: String,
    val isCaptionEffect: Boolean,
    val textStyleId: Long
) : Parcelable {
    /**
     * Booleans go out as 1 or 0 ints, and any change to this sequence must be mirrored in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(text)
        writeString(link)
        writeInt(alignmentType)
        writeFloat(textFontSize)
        // writeIntArray stores the length before the elements, which createIntArray reads back.
        writeIntArray(textSegments)
        writeInt(foregroundColorRes)
        writeInt(backgroundColorRes)
        // The deprecated index is still written so that the reader's field positions stay aligned.
        @Suppress("DEPRECATION")
        writeInt(typefaceIndex)
        writeInt(if (isTextFillBackground) 1 else 0)
        writeString(textFontName)
        writeInt(if (isCaptionEffect) 1 else 0)
        writeLong(textStyleId)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and any object of another class.
        if (javaClass != other?.javaClass) return false

        other as TextOnVideoAppearanceParams

        if (text != other.text) return false
        if (link != other.link) return false
        if (alignmentType != other.alignmentType) return false
        if (textFontSize != other.textFontSize) return false
        if (!textSegments.contentEquals(other.textSegments)) return false
        if (foregroundColorRes != other.foregroundColorRes) return false
        if (backgroundColorRes != other.backgroundColorRes) return false
        @Suppress("DEPRECATION")
        if (typefaceIndex != other.typefaceIndex) return false
        if (isTextFillBackground != other.isTextFillBackground) return false
        if (textFontName != other.textFontName) return false
        if (isCaptionEffect != other.isCaptionEffect) return false
        return textStyleId == other.textStyleId
    }

    /**
     * Each field is folded in with multiplier 31, so text "a" gives 97, and then a null link gives
     * 31*97+0 = 3007.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + alignmentType
        result = 31 * result + textFontSize.hashCode()
        result = 31 * result + textSegments.contentHashCode()
        result = 31 * result + foregroundColorRes
        result = 31 * result + backgroundColorRes
        @Suppress("DEPRECATION")
        result = 31 * result + typefaceIndex
        result = 31 * result + isTextFillBackground.hashCode()
        result = 31 * result + textFontName.hashCode()
        result = 31 * result + isCaptionEffect.hashCode()
        result = 31 * result + textStyleId.hashCode()
        return result
    }

    class Creator : Parcelable.Creator<TextOnVideoAppearanceParams> {
        /**
         * The !! reads assume that text, segments and font name were written non-null, which
         * writeToParcel does for these non-null fields.
         */
        override fun createFromParcel(parcel: Parcel) =
            TextOnVideoAppearanceParams(
                text = parcel.readString()!!,
                link = parcel.readString(),
                alignmentType = parcel.readInt(),
                textFontSize = parcel.readFloat(),
                textSegments = parcel.createIntArray()!!,
                foregroundColorRes = parcel.readInt(),
                backgroundColorRes = parcel.readInt(),
                typefaceIndex = parcel.readInt(),
                isTextFillBackground = parcel.readInt() != 0,
                textFontName = parcel.readString()!!,
                isCaptionEffect = parcel.readInt() != 0,
                textStyleId = parcel.readLong()
            )

        override fun newArray(size: Int) = arrayOfNulls<TextOnVideoAppearanceParams>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextOnVideoAppearanceParams> = Creator()
    }
}
