package com.fenriro.sdk.ve.media

/**
 * Where a video decoder puts its frames: a [DecoderOutputSurface] or a [DecoderOutputBuffer].
 */
sealed class DecoderOutputConfig
