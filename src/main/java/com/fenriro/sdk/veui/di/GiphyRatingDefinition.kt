/*
 * Exposes the Giphy rating string to Koin by reading it from the GifPickerConfigurations resolved
 * in the scope on each call.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GiphyRatingDefinition : Function2<Scope, ParametersHolder, String> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): String {
        return scope.get<GifPickerConfigurations>().giphyRating
    }
}
