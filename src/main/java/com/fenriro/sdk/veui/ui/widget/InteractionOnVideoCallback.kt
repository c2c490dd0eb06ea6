/*
 * Describes what a video interaction widget offers its host: read and write access to its params
 * and user role, start and end of editing, a ready listener, and validation that reports either
 * success or an error text. setAppearanceParams does nothing by default, so implementers override
 * it only when they need it.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

interface InteractionOnVideoCallback {

    var params: InteractionParams

    var userRole: InteractionRole

    fun setOnInteractionReadyListener(listener: OnInteractionReadyListener)

    fun startEdit()

    fun finishEdit()

    /**
     * [doOnSuccess] called if valid values inside view, otherwise [doOnFailure] with an error text.
     */
    fun validate(doOnSuccess: () -> Unit, doOnFailure: (errorText: String) -> Unit)

    fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {}
}
