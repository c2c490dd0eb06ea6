/*
 * Builds the export Bundle in the background on an IO-dispatched scope. The caller's input
 * parcelable goes under "export_input" and null goes under "export_output", and videosInfo is
 * never read.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.ve.data.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class SimpleExportBundleProvider : ExportBundleProvider {

    /**
     * Each provider instance has one scope, and every bundle request runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    override fun createBundleAsync(
            inputData: Parcelable?,
            videosInfo: List<VideoInfo>
    ): Deferred<Bundle> {
        return scope.async {
            bundleOf(
                "export_input" to inputData,
                "export_output" to null
            )
        }
    }

}
