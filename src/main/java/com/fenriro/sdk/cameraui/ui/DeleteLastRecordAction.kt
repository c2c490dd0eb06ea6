/*
 * Zero-argument action that delegates to the fragment's deleteLastRecord.
 */
package com.fenriro.sdk.cameraui.ui

internal class DeleteLastRecordAction(
    private val fragment: CameraFragment
) : (() -> Unit) {

    override operator fun invoke() {
        fragment.deleteLastRecord()
    }
}
