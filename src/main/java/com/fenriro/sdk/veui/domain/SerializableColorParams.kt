/*
 * A data class with just a title string and, unlike the classes above, no @Keep annotation.
 */
package com.fenriro.sdk.veui.domain

data class SerializableColorParams(
    val title: String
)
