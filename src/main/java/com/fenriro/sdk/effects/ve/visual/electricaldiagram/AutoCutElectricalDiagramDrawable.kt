/*
 * Hooks the electrical-diagram effect into the drawable base by returning an
 * ElectricalDiagramRender built for the draw size.
 */
package com.fenriro.sdk.effects.ve.visual.electricaldiagram

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutElectricalDiagramDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ElectricalDiagramRender(drawSize)
    }

}
