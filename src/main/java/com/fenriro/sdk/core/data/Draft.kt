/*
 * Parcelable record of a draft: its directory, creation time, duration, preview and an optional
 * parent draft.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
data class Draft(
        val sameDayIndex: Int,
        val creationTimestampMs: Long,
        val preview: Preview = Preview.EMPTY,
        val dir: File,
        val durationMs: Long = 0,
        val parent: Draft? = null
) : Parcelable {

    @Parcelize
    data class Preview(
            val uri: Uri,
            val rotation: Rotation
    ) : Parcelable {

        companion object {
            /**
             * Placeholder preview: an empty Uri with zero rotation.
             */
            val EMPTY = Preview(Uri.EMPTY, Rotation.ROTATION_0)
        }
    }

    /**
     * Identity is the creation timestamp alone, so drafts with equal timestamps match even when
     * other fields differ.
     */
    fun sameAs(other: Draft) = this.creationTimestampMs == other.creationTimestampMs
}
