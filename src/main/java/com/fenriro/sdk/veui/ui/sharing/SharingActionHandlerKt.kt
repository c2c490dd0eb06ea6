/*
 * Provides the default SharingActionHandler, which finishes the activity on back and on close; on
 * close with an export result, it first sets RESULT_OK with that result attached for the caller.
 */
@file:JvmName("SharingActionHandlerKt")

package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity
import android.content.Intent
import com.fenriro.sdk.export.data.ExportResult

internal fun SharingActionHandler() = object : SharingActionHandler {

    override fun onBack(activity: Activity) {
        activity.finish()
    }

    override fun onClose(activity: Activity, result: ExportResult.Success?) {
        if (result == null) {
            activity.finish()
        } else {
            val intent = Intent()
            intent.putExtra("EXTRA_EXPORTED_SUCCESS", result)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }
}
