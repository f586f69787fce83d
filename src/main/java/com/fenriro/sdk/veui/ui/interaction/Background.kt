/*
 * A Parcelable background fill: either one solid color or a two-color gradient running from a
 * start to an end color resource.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcelable

import androidx.annotation.ColorRes

import kotlinx.parcelize.Parcelize

sealed class Background : Parcelable {

    @Parcelize
    data class Gradient(
        @ColorRes val startColorResId: Int,
        @ColorRes val endColorResId: Int
    ) : Background()

    @Parcelize
    data class Solid(@ColorRes val colorResId: Int) : Background()
}
