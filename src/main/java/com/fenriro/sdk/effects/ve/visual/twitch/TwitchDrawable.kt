/*
 * Returns a new TwitchRender for drawSize. Each twitch decision is hashed from floor(iTime*10), so
 * a decision holds for a tenth of a second.
 */
package com.fenriro.sdk.effects.ve.visual.twitch

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class TwitchDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return TwitchRender(drawSize)
    }

}
