/*
 * Function object that wraps the headphones alert flag in an Event.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.ui.Event

internal object PipHeadphonesAlertEvent: (Boolean) -> Event<Boolean> {
    override fun invoke(showAlert: Boolean): Event<Boolean> =
        Event(showAlert)
}
