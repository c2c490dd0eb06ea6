package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.pip.params.PiPParamsComposition

/**
 * Class which allow customize PiP view layout
 */
interface PipLayoutSettings {
    /**
     * Contains available actions. Which can be applied on PiP view
     */
    val availableActions: Set<PipLayoutAction>

    /**
     * Icon which will be use on button which responsible for trigger layout actions. GO TO: [PipLayoutAction]
     */
    val iconRes: Int

    /**
     * Text which will be use on button which responsible for trigger layout actions. GO TO: [PipLayoutAction]
     */
    val stringRes: Int

    /**
     * Composition which describe location in frame. GO TO: [PiPParamsComposition]
     */
    val composition: PiPParamsComposition

    /**
     * Modifies PiP View layout params by [action].
     * @return new instance of [PipLayoutSettings]
     */
    fun handleAction(action: PipLayoutAction): PipLayoutSettings
}
