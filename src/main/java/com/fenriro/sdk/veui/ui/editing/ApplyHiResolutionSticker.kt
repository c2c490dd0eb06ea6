/*
 * Marks one sticker effect as hi-res by handing the manager an updated copy of it.
 */
package com.fenriro.sdk.veui.ui.editing

import android.os.ParcelUuid
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal fun applyHiResolutionSticker(manager: TimelineManager, uuid: ParcelUuid) {
    // Predefined effects are skipped; a missing uuid or a non-sticker match ends the call with no
    // change.
    val effect = manager.getEffects(excludePredefinedEffects = true)
        .firstOrNull { it.uuid == uuid } as? ObjectEffect.StickerEffect
        ?: return

    manager.updateEffect(
        effect.copy(
            isHiRes = true,
        )
    )
}
