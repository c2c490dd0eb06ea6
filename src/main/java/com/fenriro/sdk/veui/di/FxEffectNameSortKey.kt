/*
 * Produces the sort key for an fx effect as its name string resolved through the context, so the
 * keys follow the device's current locale.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class FxEffectNameSortKey(private val context: Context) : Function1<VideoEffectProvider<EffectDrawable>, String> {
        override operator fun invoke(effect: VideoEffectProvider<EffectDrawable>): String {
            return context.getString(effect.nameRes)
        }
    }
