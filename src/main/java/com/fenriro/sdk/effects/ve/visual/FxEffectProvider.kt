/*
 * Exposes one VideoEffect over a visual effect class as a VideoEffectProvider. The name, icon and
 * color resource ids are looked up by name from resourceIdentifier once, when the provider is
 * built, so the Context must already be usable then. The provider creates a new drawable on each
 * provide() call by reflection.
 */
package com.fenriro.sdk.effects.ve.visual

import android.content.Context
import android.content.res.AssetManager

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

class FxEffectProvider(
    private val context: Context,
    private val effect: VideoEffect<out BaseVisualEffectDrawable>
) : VideoEffectProvider<EffectDrawable> {

    /**
     * Class objects carry no type arguments, so this cast cannot fail at run time.
     */
    override val clazz = effect.clazz as Class<EffectDrawable>

    /**
     * Names are built from resourceIdentifier, e.g. "visual_effect_<id>", with the shared defaults
     * when there is no such resource.
     */
    override val nameRes = context.getResourceByName(
        identifier = "visual_effect_${effect.resourceIdentifier}",
        type = "string"
    ) ?: R.string.editor_effect_empty_name

    override val iconRes = context.getResourceByName(
        identifier = "ic_visual_effect_${effect.resourceIdentifier}",
        type = "drawable"
    ) ?: R.drawable.ic_effect

    override val colorRes = context.getResourceByName(
        identifier = "visual_effect_color_${effect.resourceIdentifier}",
        type = "color"
    ) ?: R.color.effect_default_color

    override val id = effect.resourceIdentifier

    /**
     * Like VideoEffectsHelper.createFxEffect: every constructor parameter gets the app's assets.
     */
    override fun provide(): EffectDrawable {
        // Throws NoSuchElementException when the class has no public constructor; Java reflection
        // returns constructors in no fixed order.
        val constructor = effect.clazz.constructors.first()
        return constructor.newInstance(
            *constructor.parameterTypes.map {
                // A no-argument constructor maps to an empty array and succeeds; any parameter
                // that is not exactly AssetManager fails the whole call.
                if (it != AssetManager::class.java) {
                    throw IllegalArgumentException("Not supported constructor!")
                }
                context.assets
            }.toTypedArray()
        ) as EffectDrawable
    }
}
