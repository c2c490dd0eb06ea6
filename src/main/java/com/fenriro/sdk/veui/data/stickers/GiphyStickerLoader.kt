/*
 * Fetches stickers from the Giphy API and turns the responses into the editor's sticker types.
 * Every request goes through performApiCall, so callers only see StickerLoadingException variants.
 * Trending, search and predefined lists are all converted by toEditorData, which drops entries
 * that lack a usable URL. loadStickerFile downloads a file body first and then writes its bytes to
 * the destination file.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.domain.Sticker
import com.fenriro.sdk.veui.domain.StickerBundle
import com.fenriro.sdk.veui.domain.StickerPaginationResult
import retrofit2.HttpException
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.copyTo

internal class GiphyStickerLoader(
    private val apiGiphy: GiphyStickerApi,
    private val giphyRating: String
) : StickerLoader {

    // Maps network and HTTP failures to sticker loading errors.
    @Throws(
        StickerLoadingException.DataSourceUnavailable::class,
        StickerLoadingException.NoDataSourceConnection::class,
        StickerLoadingException.NotFound::class
    )
    /**
     * Being inline lets the lambda call the suspend API methods directly from the suspend
     * functions that use this helper.
     */
    private inline fun <T> performApiCall(call: () -> T): T {
        return try {
            call()
        } catch (e: VideoEditorNetworkUnavailableException) {
            throw StickerLoadingException.NoDataSourceConnection
        } catch (io: IOException) {
            throw StickerLoadingException.DataSourceUnavailable
        } catch (e: HttpException) {
            throw StickerLoadingException.NotFound
        }
    }

    override suspend fun loadStickers(
        query: String,
        offset: Int
    ): StickerBundle? {
        return toEditorData(performApiCall {
            // An empty query means no search term, so trending stickers are loaded instead.
            if (query.isEmpty()) {
                apiGiphy.getTrending(offset, giphyRating)
            } else {
                apiGiphy.search(query, offset, giphyRating)
            }
        })
    }

    override suspend fun loadPredefinedStickers(
        ids: String,
        offset: Int
    ): StickerBundle? {
        val stickerResponse = performApiCall {
            apiGiphy.getPredefined(offset, ids, giphyRating)
        }
        return toEditorData(stickerResponse)
    }

    override suspend fun loadStickerFile(
        destinationFile: File,
        url: String
    ) {
        performApiCall {
            apiGiphy.downloadStickerFile(url)
        }.let { gifFile ->
            val body = gifFile ?: throw StickerLoadingException.DataSourceUnavailable
            // The write is also wrapped, so a disk IOException becomes DataSourceUnavailable;
            // bytes() reads the whole body into memory first.
            performApiCall {
                destinationFile.outputStream().use { output ->
                    body
                        .bytes()
                        .inputStream()
                        .copyTo(output)
                }
            }
        }
    }

    private fun toEditorData(stickerResponse: StickerResponse?): StickerBundle? {
        // A null response gives a null bundle, not an empty one.
        stickerResponse ?: return null
        val stickers = stickerResponse.data.mapNotNull(::toEditorSticker)
        return StickerBundle(
            stickers = stickers,
            pagination = stickerResponse.pagination?.let(::toEditorStickerPagination)
        )
    }

    private fun toEditorSticker(stickerGifDTO: StickerGifDTO): Sticker? {
        val previewUrl = stickerGifDTO.images.preview?.url
        val originalUrl = stickerGifDTO.images.original?.url

        // Both URLs are required; for example, a preview with a null original URL drops the
        // sticker.
        return if (previewUrl != null && originalUrl != null) {
            Sticker(
                id = stickerGifDTO.id,
                previewUrl = previewUrl,
                originalUrl = originalUrl,
                title = stickerGifDTO.title
            )
        } else {
            null
        }
    }

    private fun toEditorStickerPagination(
        stickerPaginationDTO: StickerPaginationDTO
    ): StickerPaginationResult {
        // The DTO's returnedCount becomes count in the result.
        return StickerPaginationResult(
            offset = stickerPaginationDTO.offset,
            totalCount = stickerPaginationDTO.totalCount,
            count = stickerPaginationDTO.returnedCount
        )
    }
}
