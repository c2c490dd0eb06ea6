/*
 * Builds a Giphy-backed sticker loader from two values: the sticker API of the GiphyApiService in
 * the scope, and a rating value.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.GiphyStickerLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object StickerLoaderDefinition : Function2<Scope, ParametersHolder, StickerLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): StickerLoader {
        // The rating is looked up by the "giphyRating" qualifier, so a definition under that name
        // must exist or resolution fails.
        return GiphyStickerLoader(
            scope.get<GiphyApiService>().giphyStickerApi,
            scope.get(named("giphyRating"))
        )
    }
}
