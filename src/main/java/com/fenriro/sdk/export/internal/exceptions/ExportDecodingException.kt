package com.fenriro.sdk.export.internal.exceptions

/**
 * A decoder failed while the video was exported; its failure is the cause. The export is then
 * retried once with the fallback decoder.
 */
internal class ExportDecodingException(cause: Throwable) : Exception("Decoding error", cause)
