/*
 * Wraps an ArEffect with selection and download state; isLocal reports true for any URI that
 * URLUtil does not accept as an http or https URL.
 */
package com.fenriro.sdk.core.effects

import android.webkit.URLUtil

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

data class CheckableArEffect(
    val arEffect: ArEffect,
    val checked: Boolean = false,
    val uncheckable: Boolean = true,
    var isDownloading: Boolean = false
) {
    fun isLocal(): Boolean {
        return !URLUtil.isNetworkUrl(arEffect.uri)
    }

}
