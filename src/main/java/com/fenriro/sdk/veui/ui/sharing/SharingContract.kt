/*
 * Builds the intent that hands an exported video to another app from a SharingData input;
 * parseResult ignores the reply, so the launch yields nothing.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

internal class SharingContract : ActivityResultContract<SharingData, Unit>() {

    override fun parseResult(resultCode: Int, intent: Intent?) {}

    override fun createIntent(context: Context, input: SharingData): Intent =
        Intent().apply {
            action = input.action
            input.appId?.let { putExtra("com.facebook.platform.extra.APPLICATION_ID", it) }
            setDataAndType(input.dataUri, "video/mp4")
            // A generic share hands the video over as its stream.
            if (input.action == Intent.ACTION_SEND) putExtra(Intent.EXTRA_STREAM, input.dataUri)
            // Replaces any other flags so the receiving app may read the video URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
}
