/*
 * Scrolls the color effects to the checked item, then turns LUT progress on or off depending on
 * the checked effect's uri.
 */
package com.fenriro.sdk.veui.ui.widget

internal class SetColorEffectsLutAction(
    private val view: EditorOverlayView,
) : Function0<Unit> {
    override fun invoke() {
        view.scrollColorEffectsToChecked(false)
        val checkedEffect = view.colorEffectsAdapter.getCheckedEffect()?.arEffect
        // No checked effect, a null uri or an empty uri all disable the progress.
        if (checkedEffect?.uri.isNullOrEmpty()) {
            view.disableLutProgress()
        } else {
            view.enableLutProgress()
        }
    }
}
