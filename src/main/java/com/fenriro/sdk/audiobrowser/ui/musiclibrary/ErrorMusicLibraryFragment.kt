/*
 * Shows the music library error screen and keeps the AudioContentAction it was created for.
 * newInstance stores the action in the fragment arguments, which survive recreation, and onCreate
 * reads it back. A fragment built without newInstance leaves action null.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.ui.AudioContentAction

internal class ErrorMusicLibraryFragment : Fragment(R.layout.fragment_error_music_library) {

    companion object {
        private const val TAG = "ErrorMusicLibraryFragm"
        private const val ARG_ACTION = "arg_action"

        fun newInstance(action: AudioContentAction): ErrorMusicLibraryFragment =
            ErrorMusicLibraryFragment().apply {
                arguments = Bundle().apply { putParcelable(ARG_ACTION, action) }
            }
    }

    private var action: AudioContentAction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action = arguments?.getParcelable(ARG_ACTION)
    }

}
