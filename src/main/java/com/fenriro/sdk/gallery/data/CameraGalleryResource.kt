/*
 * Represents the camera as a gallery entry, passed between components as a Parcelable, with fixed
 * defaults such as the CAMERA validation result. writeToParcel and the nested Creator must keep
 * the same field order, because the parcel stores values without their names. Equality and hashing
 * come from GalleryResource, so they depend on sourceUri alone.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * Gallery resource representing the camera source.
 */
@Keep
class CameraGalleryResource(
    override val sourceUri: Uri = Uri.EMPTY,
    override var album: String = "Camera",
    override val height: Int = 0,
    override val width: Int = 0,
    override val mimeType: String = "Camera",
    override val validationResult: MediaValidationResultType = MediaValidationResultType.CAMERA,
) : GalleryResource(), Parcelable {
    override fun provideDuration(): Long = 0L

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes in this order: the Uri, album, height, width, mime type, then the enum name;
        // createFromParcel reads in exactly this order.
        dest.writeParcelable(sourceUri, flags)
        dest.writeString(album)
        dest.writeInt(height)
        dest.writeInt(width)
        dest.writeString(mimeType)
        dest.writeString(validationResult.name)
    }

    override fun equals(other: Any?): Boolean = super.equals(other)

    override fun hashCode(): Int = super.hashCode()

    @Keep
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraGalleryResource> = Creator()
    }

    @Keep
    internal class Creator : Parcelable.Creator<CameraGalleryResource> {
        override fun createFromParcel(source: Parcel): CameraGalleryResource {
            // valueOf rebuilds the enum from its written name and throws if no constant has that
            // name.
            return CameraGalleryResource(
                source.readParcelable(CameraGalleryResource::class.java.classLoader)!!,
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                MediaValidationResultType.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<CameraGalleryResource?> {
            return arrayOfNulls(size)
        }
    }
}
