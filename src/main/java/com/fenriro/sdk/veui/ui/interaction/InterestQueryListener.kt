/*
 * A callback that passes an interest search query string.
 */
package com.fenriro.sdk.veui.ui.interaction

internal interface InterestQueryListener {
    fun sendQuery(str: String)
}
