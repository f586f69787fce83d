package com.fenriro.sdk.ve.media

import android.util.Size

import com.fenriro.sdk.ve.data.VideoDrawParams

interface VideoDecoder : MediaDecoder {

    /**
     * Callbacks the decoder uses to report metadata, format and seeks, and to request draw
     * parameters, which may be null.
     */
    interface FormatListener {
        /**
         * Called when [MediaDecoder] receives meta data from media codec.
         */
        fun onMetaReceived(meta: LongRange, codecFormat: Int)

        /**
         * Called on video format loaded
         * @see DecodeParams
         */
        fun onVideoFormatLoaded(format: DecodeParams)

        /**
         * Returns draw params for current clip
         * @return [FormatDrawParams] - Draw parameters including desired [Size]
         */
        fun requestDrawParams(): FormatDrawParams?

        fun onSeekPerformed(timestamp: Long)

        /**
         * Pairs draw params with the target draw size.
         */
        data class FormatDrawParams(
            val drawParams: VideoDrawParams,
            val drawSize: Size
        )
    }
}
