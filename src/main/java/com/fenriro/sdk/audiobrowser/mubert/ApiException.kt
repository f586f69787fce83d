/*
 * Carries a numeric code and text; the text becomes the exception message.
 */
package com.fenriro.sdk.audiobrowser.mubert

data class ApiException(
    val code: Int,
    val text: String
)  : Exception(text)
