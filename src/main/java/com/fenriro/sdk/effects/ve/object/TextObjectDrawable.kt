/*
 * Draws a text bitmap as an object effect with type code 7, using the bitmap's toString as its
 * cache key. Each createEffectRenderer call wraps the same bitmap in a new BitmapRenderer.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.util.Size

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider

import java.util.UUID

internal class TextObjectDrawable@MainThread constructor(
    customUuid: UUID,
    private val bitmap: Bitmap,
    params: RenderParamsProvider,
) : BaseObjectDrawable<TextObjectDrawable>(customUuid, params) {

    @WorkerThread
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = BitmapRenderer(bitmap, drawSize)

    override fun getCacheKey(): String = bitmap.toString()

    override fun getType(): Int = 7

    /**
     * The copy keeps the UUID and bitmap. RectParams are duplicated through their own createCopy,
     * while any other provider is shared by both drawables.
     */
    override fun createCopy(): TextObjectDrawable = if(params is RectParams) {
        TextObjectDrawable(customUuid, bitmap, params.createCopy())
    }
    else {
        TextObjectDrawable(customUuid, bitmap, params)
    }

}
