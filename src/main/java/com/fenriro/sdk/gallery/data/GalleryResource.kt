package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.core.data.MediaValidationResultType
import java.util.UUID

/**
 * A universal type holding info about gallery resource.
 *
 * Resources are equal when their thumbnail ids, derived from the source uri, are equal.
 */
@Keep
abstract class GalleryResource {
    abstract val sourceUri: Uri
    abstract val album: String
    abstract val height: Int
    abstract val width: Int
    abstract val mimeType: String
    abstract val validationResult: MediaValidationResultType?
    abstract fun provideDuration(): Long

    /**
     * Same uri string, same id: a name-based MD5 UUID of the string's UTF-8 bytes.
     */
    fun provideThumbId(): ParcelUuid {
        val bytes = sourceUri.toString().toByteArray()
        return ParcelUuid(UUID.nameUUIDFromBytes(bytes))
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is GalleryResource && provideThumbId() == other.provideThumbId())
    }

    /**
     * Hashes the id that equals compares, so equal resources share a hash.
     */
    override fun hashCode(): Int {
        return provideThumbId().hashCode()
    }
}
