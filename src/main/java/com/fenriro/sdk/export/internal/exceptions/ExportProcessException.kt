/*
 * Plain internal Exception for export process errors; message defaults to empty.
 */
package com.fenriro.sdk.export.internal.exceptions

internal class ExportProcessException(msg: String = "") : Exception(msg)
