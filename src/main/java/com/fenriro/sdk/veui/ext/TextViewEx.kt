/*
 * Extension helpers for text views: one maps the view's text alignment to a Layout.Alignment, one
 * strips spans of a given type from an Editable, one draws a rounded background behind all of an
 * EditText's text, and one sets the text size in pixels. The helpers are independent and share no
 * state.
 */
package com.fenriro.sdk.veui.ext

import android.text.Editable
import android.text.Layout
import android.text.Spannable
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.widget.RoundedBackgroundColorSpan

/**
 * Gravity-based alignment is decided by the horizontal gravity, so CENTER_HORIZONTAL gives
 * ALIGN_CENTER and END gives ALIGN_OPPOSITE. Any value not matched here falls back to
 * ALIGN_NORMAL.
 */
val TextView.layoutAlignment: Layout.Alignment
    get() = when (textAlignment) {
        TextView.TEXT_ALIGNMENT_GRAVITY ->
            when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                // Only the horizontal part of gravity is compared, so vertical flags are ignored.
                Gravity.CENTER_HORIZONTAL ->
                    Layout.Alignment.ALIGN_CENTER
                Gravity.START, Gravity.LEFT ->
                    Layout.Alignment.ALIGN_NORMAL
                Gravity.END ->
                    Layout.Alignment.ALIGN_OPPOSITE
                else ->
                    Layout.Alignment.ALIGN_NORMAL
            }
        TextView.TEXT_ALIGNMENT_TEXT_START -> Layout.Alignment.ALIGN_NORMAL
        TextView.TEXT_ALIGNMENT_TEXT_END -> Layout.Alignment.ALIGN_OPPOSITE
        TextView.TEXT_ALIGNMENT_CENTER -> Layout.Alignment.ALIGN_CENTER
        else -> Layout.Alignment.ALIGN_NORMAL
    }

/**
 * The reified T lets T::class.java find every span of that type across the whole text.
 */
inline fun <reified T> Editable.removeAllSpans() {
    getSpans(0, length, T::class.java).forEach { removeSpan(it) }
}

fun EditText.setTextBackgroundColor(
    @ColorRes colorResId: Int,
    radius: Float,
    padding: Float
) {
    val color = ContextCompat.getColor(context, colorResId)
    val bgSpan = RoundedBackgroundColorSpan(color, this, radius, padding)
    val textEditable = text
    // Earlier rounded background spans are removed first, so repeated calls do not stack
    // backgrounds.
    textEditable.getSpans(0, textEditable.length, RoundedBackgroundColorSpan::class.java).forEach {
        textEditable.removeSpan(it)
    }
    // INCLUSIVE_INCLUSIVE lets the span grow over text typed at either end.
    text.setSpan(bgSpan, 0, length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    setShadowLayer(radius, 0f, 0f, 0)
}

fun TextView.setTextSizePx(px: Float) {
    // The call is skipped when the size already matches, which avoids a needless relayout.
    if (textSize != px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    }
}
