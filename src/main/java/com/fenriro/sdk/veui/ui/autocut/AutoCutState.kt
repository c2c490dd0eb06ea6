/*
 * States of the auto-cut theme screen: loading, error, and presenting or restoring a list of
 * checkable themes.
 */
package com.fenriro.sdk.veui.ui.autocut

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme

sealed class AutoCutState {

    object Loading : AutoCutState()

    object Error : AutoCutState()

    data class Presenting(val themes: List<CheckableData<AutoCutTheme>>) : AutoCutState()

    data class Restoring(val themes: List<CheckableData<AutoCutTheme>>) : AutoCutState()
}
