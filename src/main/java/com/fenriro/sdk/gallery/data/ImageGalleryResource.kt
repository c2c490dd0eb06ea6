/*
 * Represents an image entry in the gallery as a data class that is made Parcelable by hand.
 * writeToParcel writes the fields in order, plus a 0/1 flag for the nullable validation result,
 * and the nested Creator reads the same sequence back. equals and hashCode go to GalleryResource,
 * so two images with the same source Uri match whatever their album or size.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.fenriro.sdk.core.data.MediaValidationResultType

@Keep
data class ImageGalleryResource(
    override val sourceUri: Uri,
    override var album: String = "Others",
    override val height: Int,
    override val width: Int,
    override val mimeType: String,
    override val validationResult: MediaValidationResultType?,
) : GalleryResource(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sourceUri, flags)
        dest.writeString(album)
        dest.writeInt(height)
        dest.writeInt(width)
        dest.writeString(mimeType)

        // The int flag tells the reader whether a string follows: 0 means null and nothing more is
        // written, 1 means the enum name comes next.
        if (validationResult == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(validationResult.name)
        }
    }

    override fun equals(other: Any?): Boolean = super.equals(other)

    override fun hashCode(): Int = super.hashCode()

    override fun provideDuration(): Long = 0L

    @Keep
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageGalleryResource> = Creator()
    }

    @Keep
    internal class Creator : Parcelable.Creator<ImageGalleryResource> {
        /**
         * Reads fields in write order; a flag of 0 gives a null validation result without reading
         * a string.
         */
        override fun createFromParcel(source: Parcel) = ImageGalleryResource(
            sourceUri = source.readParcelable(ImageGalleryResource::class.java.classLoader)!!,
            album = source.readString()!!,
            height = source.readInt(),
            width = source.readInt(),
            mimeType = source.readString()!!,
            validationResult = if (source.readInt() == 0) null else MediaValidationResultType.valueOf(
                source.readString()!!
            ),
        )

        override fun newArray(size: Int): Array<ImageGalleryResource?> {
            return arrayOfNulls(size)
        }
    }
}
