package com.fenriro.sdk.core.effects

import android.net.Uri
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

/**
 * Describes an effect to be applied
 *
 * @param title caption
 * @param typeId type of effect
 * @param path icon url or local resource id
 * @param effectUri BNB url or local BNB path
 * @param colorInt color of the icon when there is none
 * */
data class Effect(
    val title: String,
    val typeId: Int,
    val path: String = "",
    val effectUri: Uri = Uri.EMPTY,
    val previewUri: Uri? = null,
    val provider: EffectProvider<*>? = null,
    @ColorRes val colorRes: Int? = null,
    @ColorInt val colorInt: Int? = null,
    var isDownloading: Boolean = false
) {
    /**
     * Local means anything URLUtil does not treat as an http or https URL, so file paths, content
     * URIs and asset paths all count as local.
     */
    val isLocal: Boolean get() = !URLUtil.isNetworkUrl(effectUri.toString())
}
