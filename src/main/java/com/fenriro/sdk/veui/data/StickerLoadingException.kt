/*
 * Sticker-loading failures as a sealed set of singleton objects, so callers can match each case
 * exhaustively.
 */
package com.fenriro.sdk.veui.data

sealed class StickerLoadingException : Exception() {
    object NotFound : StickerLoadingException()
    object DataSourceUnavailable : StickerLoadingException()
    object NoDataSourceConnection : StickerLoadingException()
    object LoadMore : StickerLoadingException()
}
