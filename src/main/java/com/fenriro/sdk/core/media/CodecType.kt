package com.fenriro.sdk.core.media

/**
 * Video encoder setups the export tries, best first.
 */
internal enum class CodecType {
    H265_MAIN,
    H264_HIGH,
    H264_MAIN,
    H264_BASELINE_FALLBACK
}
