/*
 * Supplies the fixed list of interaction looks: one solid white entry first, then five gradient
 * entries, six in all and always in this order. The list is rebuilt on every call.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/**
 * The SDK's interaction looks: white, then one gradient per colour pair.
 */
internal class DefaultInteractionOnVideoAppearanceParamsProvider : InteractionOnVideoAppearanceParamsProvider {

    /**
     * The white entry uses hint and answer colours made for white with black_dark in the third
     * slot; each gradient entry shares the for_any hint and answer colours and has white in the
     * third slot. Each pair destructures as the light colour to start and the dark colour to end
     * of the gradient.
     */
    override fun provideAppearanceParams(): List<InteractionOnVideoAppearanceParams> =
        listOf(
            InteractionOnVideoAppearanceParams(
                Background.Solid(R.color.white),
                R.color.interaction_on_video_hint_for_white,
                R.color.interaction_on_video_black_dark,
                R.color.interaction_on_video_answer_bg_for_white
            )
        ) + listOf(
            R.color.interaction_on_video_black_light to R.color.interaction_on_video_black_dark,
            R.color.interaction_on_video_blue_light to R.color.interaction_on_video_blue_dark,
            R.color.interaction_on_video_purple_light to R.color.interaction_on_video_purple_dark,
            R.color.interaction_on_video_pink_light to R.color.interaction_on_video_pink_dark,
            R.color.interaction_on_video_orange_light to R.color.interaction_on_video_orange_dark
        ).map { (start, end) ->
            InteractionOnVideoAppearanceParams(
                Background.Gradient(start, end),
                R.color.interaction_on_video_hint_for_any,
                R.color.white,
                R.color.interaction_on_video_answer_bg_for_any
            )
        }
}
