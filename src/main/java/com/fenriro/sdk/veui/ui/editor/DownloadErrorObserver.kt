package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

class DownloadErrorObserver<T>(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) : Observer<Event<out T>?> {
    override fun onChanged(value: Event<out T>?) {
        // Null events and content already handled show nothing, so each event shows the snackbar
        // at most once. The content itself is never read.
        value?.getContentIfNotHandled()?.let {
            binding.editorParentView.showSnackbar(
                fragment.getString(R.string.downloading_error)
            )
        }
    }
}
