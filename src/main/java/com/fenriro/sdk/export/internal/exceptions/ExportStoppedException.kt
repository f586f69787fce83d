/*
 * Internal Exception signalling a stopped export, with a default explanatory message.
 */
package com.fenriro.sdk.export.internal.exceptions

internal class ExportStoppedException(override val message: String? = "Export was stopped") : Exception(message)
