/*
 * Supplies the video creation activity and the view id that hosts its fragments.
 */
package com.fenriro.sdk.ve.flow

interface VideoCreationActivityProvider {

    fun activity(): VideoCreationActivity

    fun fragmentContainerViewId(): Int
}
