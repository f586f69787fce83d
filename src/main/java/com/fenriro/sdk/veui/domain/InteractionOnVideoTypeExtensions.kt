/*
 * Turns an interaction type's theme attribute into a concrete resource id. Java callers reach it
 * through InteractionOnVideoTypeKt.
 */
@file:JvmName("InteractionOnVideoTypeKt")

package com.fenriro.sdk.veui.domain

import android.content.Context
import android.util.TypedValue

fun InteractionOnVideoType.getBgResIdForInteractionType(context: Context): Int {
    val drawable = TypedValue()
    // With resolveRefs true, references are followed to the final resource. If the theme lacks the
    // attribute, resourceId stays 0.
    context.theme.resolveAttribute(attrResId, drawable, true /* extract drawable res id */)
    return drawable.resourceId
}
