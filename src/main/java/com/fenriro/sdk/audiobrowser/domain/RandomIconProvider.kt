/*
 * Builds an android.resource Uri for one of twenty drawable icons picked at random, so the icon
 * can be passed anywhere a Uri is expected.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import com.fenriro.sdk.audiobrowser.R

/**
 * Service that randomly gets icon from drawable resources and convert it to uri
 */
object RandomIconProvider {

    /**
     * The list is fixed and non-empty, so random() never throws, and each entry is equally likely.
     */
    private val iconsResources = listOf(
        R.drawable.ic_icon1,
        R.drawable.ic_icon2,
        R.drawable.ic_icon3,
        R.drawable.ic_icon4,
        R.drawable.ic_icon5,
        R.drawable.ic_icon6,
        R.drawable.ic_icon7,
        R.drawable.ic_icon8,
        R.drawable.ic_icon9,
        R.drawable.ic_icon10,
        R.drawable.ic_icon11,
        R.drawable.ic_icon12,
        R.drawable.ic_icon13,
        R.drawable.ic_icon14,
        R.drawable.ic_icon15,
        R.drawable.ic_icon16,
        R.drawable.ic_icon17,
        R.drawable.ic_icon18,
        R.drawable.ic_icon19,
        R.drawable.ic_icon20,
    )

    fun generateIconUri(context: Context): Uri {
        // Each call picks on its own, so two calls can return the same icon.
        val iconResourceId = iconsResources.random()
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.resources.getResourcePackageName(iconResourceId))
            .appendPath(context.resources.getResourceTypeName(iconResourceId))
            .appendPath(context.resources.getResourceEntryName(iconResourceId))
            .build()
    }

}
