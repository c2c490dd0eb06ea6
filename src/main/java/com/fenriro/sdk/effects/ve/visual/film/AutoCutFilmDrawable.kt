/*
 * Hooks the film effect into the drawable base by returning a FilmRender built for the draw size.
 */
package com.fenriro.sdk.effects.ve.visual.film

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutFilmDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return FilmRender(drawSize)
    }

}
