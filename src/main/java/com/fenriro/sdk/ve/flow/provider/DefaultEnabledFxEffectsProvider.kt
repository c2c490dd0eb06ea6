/*
 * Enables exactly the visual effects whose resource ids VideoEffectsHelper lists, and reads that
 * list on each call.
 */
package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper

class DefaultEnabledFxEffectsProvider : EnabledEffectsProvider {
    override fun provide(): List<String> = VideoEffectsHelper.visualEffectsResIds
}
