package com.fenriro.sdk.veui.session

import com.fenriro.sdk.ve.data.aspect.AspectSettings
import unnamed.MutableValue
import unnamed.ValueFactory

/**
 * Observable trimmer state. The provider refreshes every value from the session params file.
 */
class VideoTrimmerSession(initialAspectSettings: AspectSettings)  {

    /**
     * Current screen aspect. It is deserialized from the session params file or set
     * to the default value if none is stored.
     */
    val aspect: MutableValue<AspectSettings> = ValueFactory.of(initialAspectSettings)

    /**
     * Effect names of transitions applied by the user between clips.
     */
    val transitions: MutableValue<List<String>> = ValueFactory.of<List<String>>(emptyList())

    /*
     * Shows whether we are in drafts mode, false by default
     */
    val isDraftsMode: MutableValue<Boolean> = ValueFactory.of(false)
}
