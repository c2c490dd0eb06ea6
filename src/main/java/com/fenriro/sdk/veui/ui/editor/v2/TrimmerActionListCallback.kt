/*
 * Publishes the trimmer action list for the selected video range, replacing the holder's value on
 * each call.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.ui.editing.TrimmerAction
import androidx.lifecycle.MediatorLiveData

private class TrimmerActionListCallback(
    private val holder: MediatorLiveData<List<TrimmerAction>>,
) : (VideoRecordRange?) -> Unit {

    override fun invoke(range: VideoRecordRange?) {
        // Split is always enabled; Delete is enabled only when a range is selected.
        holder.setValue(
            listOf(
                TrimmerAction.Split(true),
                TrimmerAction.EditVolume(),
                TrimmerAction.Delete(range != null),
            )
        )
    }
}
