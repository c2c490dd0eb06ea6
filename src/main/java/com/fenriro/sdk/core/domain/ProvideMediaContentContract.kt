/*
 * Defines how a media request travels between a caller and a picker screen. createBundle packs the
 * mode, media types, item-count limits and formats under private keys, and obtainParams reads them
 * back into Params with the same keys, so the two must stay in sync. The launch intent passes
 * through unchanged, and parseResult turns the reply into a list of Uris.
 */
package com.fenriro.sdk.core.domain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.media.MediaType
import androidx.core.os.bundleOf

class ProvideMediaContentContract : ActivityResultContract<Intent, List<Uri>?>() {

    companion object {
        const val EXTRA_MEDIA_CONTENT_REQUEST = "EXTRA_MEDIA_CONTENT_REQUEST"
        const val EXTRA_MEDIA_CONTENT_RESULT = "EXTRA_MEDIA_CONTENT_RESULT"
        /**
         * Serves as the default for both min and max, so a request that gives no counts asks for
         * exactly one item.
         */
        const val DEFAULT_MIN_ITEMS_COUNT = 1

        private const val EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE"
        private const val EXTRA_MEDIA_REQUEST_MODE = "EXTRA_MEDIA_REQUEST_MODE"
        private const val EXTRA_MEDIA_DATA_MAX_COUNT = "EXTRA_MEDIA_DATA_MAX_COUNT"
        private const val EXTRA_MEDIA_DATA_MIN_COUNT = "EXTRA_MEDIA_DATA_MIN_COUNT"
        private const val EXTRA_MEDIA_SUPPORTED_FORMATS = "EXTRA_MEDIA_SUPPORTED_FORMATS"

        /**
         * Formats default to the union of picture and video formats; the set is stored as a set
         * and read back as a list.
         */
        fun createBundle(
            mode: OpenGalleryMode,
            types: List<MediaType> = listOf(MediaType.Video, MediaType.Image),
            maxCount: Int = DEFAULT_MIN_ITEMS_COUNT,
            minCount: Int = DEFAULT_MIN_ITEMS_COUNT,
            supportedFormats: Set<String> = SupportedMediaResourceType.PICTURE.supportedFormats +
                    SupportedMediaResourceType.VIDEO.supportedFormats
        ): Bundle = bundleOf(
            EXTRA_MEDIA_REQUEST_MODE to mode,
            EXTRA_MEDIA_TYPE to types,
            EXTRA_MEDIA_DATA_MAX_COUNT to maxCount,
            EXTRA_MEDIA_DATA_MIN_COUNT to minCount,
            EXTRA_MEDIA_SUPPORTED_FORMATS to supportedFormats,
        )

        fun obtainParams(bundle: Bundle): Params {
            val min = bundle.getInt(EXTRA_MEDIA_DATA_MIN_COUNT, DEFAULT_MIN_ITEMS_COUNT)
            val max = bundle.getInt(EXTRA_MEDIA_DATA_MAX_COUNT, DEFAULT_MIN_ITEMS_COUNT)
            // Throws IllegalArgumentException when max is below min, e.g. maxCount 2 with minCount
            // 3; if both counts are missing they fall back to 1 and pass.
            require(max >= min) { "Wrong params on media request. maxCount must be more or equal to minCount" }
            // The mode cast is not nullable, so a bundle without a mode throws here, while missing
            // types or formats become empty lists.
            return Params(
                mode = bundle.getSerializable(EXTRA_MEDIA_REQUEST_MODE) as OpenGalleryMode,
                types = (bundle.getSerializable(EXTRA_MEDIA_TYPE) as? List<MediaType>).orEmpty(),
                maxCount = max,
                minCount = min,
                supportedFormats = (bundle.getSerializable(EXTRA_MEDIA_SUPPORTED_FORMATS) as? Collection<String>)?.toList().orEmpty(),
            )
        }
    }

    override fun createIntent(context: Context, input: Intent): Intent =
        input

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? =
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Gives null when the list extra is absent, even on RESULT_OK; any other result code
            // or a null intent also gives null.
            intent.getParcelableArrayListExtra<Uri>(EXTRA_MEDIA_CONTENT_RESULT)?.toList()
        } else {
            null
        }

    data class Params(
        val mode: OpenGalleryMode,
        val types: List<MediaType>,
        val maxCount: Int,
        val minCount: Int,
        val supportedFormats: List<String>,
    )

}
