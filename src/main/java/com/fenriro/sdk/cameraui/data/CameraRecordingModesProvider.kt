package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.cameraui.ui.RecordMode

/**
 * Interface exist to allow tailor sdk api to external
 * user needs. It provides access to recoding mode state ie limit, set or get
 * video recoding mode (photo, gif, etc.).
 */
interface CameraRecordingModesProvider {
    /**
     * Assigning replaces the whole set of offered modes.
     */
    var availableModes: Set<RecordMode>
}
