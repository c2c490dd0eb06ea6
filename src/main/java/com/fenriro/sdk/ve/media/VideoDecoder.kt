/*
 * Defines a video decoder that extends MediaDecoder, plus a listener that receives format, seek
 * and meta callbacks and also asks its implementer for draw parameters paired with a size.
 */
package com.fenriro.sdk.ve.media

import android.util.Size
import com.fenriro.sdk.ve.data.VideoDrawParams
import kotlin.ranges.LongRange

internal interface VideoDecoder : MediaDecoder {

    /**
     * Receive video track decoder input data format.
     */
    interface FormatListener {
        fun onVideoFormatLoaded(params : DecodeParams)
        fun onSeekPerformed(ptsUs:Long)
        fun onMetaReceived(rangeUs: LongRange, frameRate: Int)

        fun requestDrawParams() : FormatDrawParams

        data class FormatDrawParams(
            val drawParams: VideoDrawParams,
            val drawSize : Size
        )
    }
}
