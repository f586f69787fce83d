package com.fenriro.sdk.export.data

/** Tells which [ExportError] a failure of an export is. */
interface ExportErrorParser {
    fun parse(t: Throwable?): ExportError
}
