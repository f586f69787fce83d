/*
 * Extension helpers for views: building a rounded, shadowed background drawable, setting seek bar
 * progress and view height, and animating a bottom margin. The margin animation cancels any
 * Animator found in the view's tag before it starts a new one.
 */
package com.fenriro.sdk.veui.ext

import android.animation.Animator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R

/**
 * For example, with an elevation of 6px and a gravity other than CENTER or TOP, the padding is 6
 * on left, top and right and 12 at the bottom, and the shadow offset dy is 6/3 = 2.
 */
fun View.createInteractionShadowDrawable(
    @ColorRes bgColorRes: Int,
    @DimenRes cornerRadiusRes: Int,
    @ColorRes shadowColorRes: Int,
    @DimenRes elevationRes: Int,
    shadowGravity: Int
): Drawable {
    val rect = Rect()
    val temp: Float = context.resources.getDimensionPixelSize(cornerRadiusRes).toFloat()
    // Despite its name, radius holds the elevation in pixels and drives the padding, the insets
    // and the shadow offset.
    val radius = context.resources.getDimensionPixelSize(elevationRes)
    val color = ContextCompat.getColor(context, bgColorRes)
    val shadowColor = ContextCompat.getColor(context, shadowColorRes)
    // There are eight values, an x and a y radius for each of the four corners, all equal to the
    // corner radius.
    val floatArrayOf = floatArrayOf(temp, temp, temp, temp, temp, temp, temp, temp)
    val dy: Int

    rect.left = radius
    rect.right = radius
    when (shadowGravity) {
        Gravity.CENTER -> {
            rect.top = radius
            rect.bottom = radius
            dy = 0
        }
        Gravity.TOP -> {
            rect.top = radius * 2
            rect.bottom = radius
            // TOP moves the shadow upward, for example -6/3 = -2 with integer division.
            dy = radius * -1 / 3
        }
        else -> {
            rect.top = radius
            rect.bottom = radius * 2
            dy = radius / 3
        }
    }

    val shapeDrawable = ShapeDrawable()
    // The rect holds the shadow padding set above for the chosen gravity.
    shapeDrawable.setPadding(rect)
    shapeDrawable.paint.color = color
    // The shadow blur is a third of the corner radius, not of the elevation.
    shapeDrawable.paint.setShadowLayer(
        temp / 3f, 0f, dy.toFloat(), shadowColor
    )
    shapeDrawable.shape = RoundRectShape(floatArrayOf, null, null)

    val drawables = arrayOf<Drawable>(shapeDrawable)
    val layerDrawable = LayerDrawable(drawables)
    // The insets are the same for every gravity: the elevation at the sides and twice the
    // elevation at the top and bottom.
    layerDrawable.setLayerInset(0, radius, radius * 2, radius, radius * 2)

    return layerDrawable
}

fun AppCompatSeekBar.setAnimatedProgress(progress: Int, anim: Boolean) {
    setProgress(progress, anim)
}

fun View.setHeight(@Px height: Int): View {
    // layoutParams must already be set, because a null value throws here.
    layoutParams.height = height
    requestLayout()
    return this
}

/**
 * Animates the view's bottom margin to a new value. An [Animator] stored in the view's tag
 * [R.id.tag_current_animator] is canceled before the new animation starts.
 *
 * @param margin a new bottom margin
 */
fun View.updateBottomMarginWithAnimation(margin: Int): Animator {
    // A tag that is not an Animator is ignored.
    val currentAnimator = getTag(R.id.tag_current_animator)
    val parsedAnimator = currentAnimator as? Animator
    parsedAnimator?.cancel()

    val params = layoutParams as? ViewGroup.MarginLayoutParams
    // Layout params that are not margin params are treated as a zero starting margin.
    val oldBottomMargin = params?.bottomMargin ?: 0

    val animator: Animator = bottomMarginAnimator(
        from = oldBottomMargin,
        to = margin,
    )
    // The animator is returned after it starts, so the caller can listen to it or cancel it.
    animator.start()
    return animator
}
