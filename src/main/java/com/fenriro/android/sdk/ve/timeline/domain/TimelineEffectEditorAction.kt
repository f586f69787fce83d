/*
 * Base type for parcelable timeline effect actions, compared by icon attribute, name resource and
 * category rather than by identity.
 */
package com.fenriro.android.sdk.ve.timeline.domain

import android.os.Parcelable

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

abstract class TimelineEffectEditorAction(
    @AttrRes val iconAttrResId: Int,
    @StringRes val nameResId: Int,
    val category: Int
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so two different subclasses holding identical
        // values are never equal.
        if (javaClass != other?.javaClass) return false
        other as TimelineEffectEditorAction
        if (iconAttrResId != other.iconAttrResId) return false
        if (nameResId != other.nameResId) return false
        if (category != other.category) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, folding each in with the factor 31.
        var result = iconAttrResId
        result = 31 * result + nameResId
        result = 31 * result + category
        return result
    }

    override fun toString(): String {
        return "category=$category"
    }
}
