package com.fenriro.sdk.veui.session

import com.fenriro.sdk.ve.data.aspect.AspectSettings
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Observable trimmer state. The provider refreshes every value from the session params file.
 */
class VideoTrimmerSession(initialAspectSettings: AspectSettings)  {

    /**
     * Current screen aspect. It is deserialized from the session params file or set
     * to the default value if none is stored.
     */
    val aspect: MutableStateFlow<AspectSettings> = MutableStateFlow(initialAspectSettings)

    /**
     * Effect names of transitions applied by the user between clips.
     */
    val transitions: MutableStateFlow<List<String>> = MutableStateFlow<List<String>>(emptyList())

    /*
     * Shows whether we are in drafts mode, false by default
     */
    val isDraftsMode: MutableStateFlow<Boolean> = MutableStateFlow(false)
}
