/*
 * Reads a column count from a theme attribute, or derives one from screen width when the attribute
 * gives -1.
 */
package com.fenriro.sdk.core.ext

import android.content.Context

import androidx.annotation.AttrRes

import com.fenriro.sdk.core.ui.ext.getIntFromAttr

private const val COLUMNS_NUMBER_WRAP_CONTENT = -1
private const val THUMBNAIL_VIEW_SIZE = 120

fun Context.getColumnsNumber(@AttrRes attr: Int): Int {
    val number = getIntFromAttr(attr, COLUMNS_NUMBER_WRAP_CONTENT)
    return if (number == COLUMNS_NUMBER_WRAP_CONTENT) {
        // Integer division rounds down: a 411dp-wide screen gives 411 / 120 = 3 columns.
        resources.configuration.screenWidthDp / THUMBNAIL_VIEW_SIZE
    } else {
        number
    }
}
