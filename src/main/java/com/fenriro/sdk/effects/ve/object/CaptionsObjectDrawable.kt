/*
 * Draws a caption bitmap as an object effect with type code 10, using the bitmap's toString as its
 * cache key. A copy keeps the same UUID and bitmap. RectParams are duplicated through their own
 * createCopy, while any other parameter provider is shared by the original and the copy.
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

internal class CaptionsObjectDrawable@MainThread constructor(
    customUuid: UUID,
    private val bitmap: Bitmap,
    params: RenderParamsProvider,
) : BaseObjectDrawable<CaptionsObjectDrawable>(customUuid, params){

    /**
     * Each call builds a new BitmapRenderer for the same bitmap at the requested draw size.
     */
    @WorkerThread
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = BitmapRenderer(bitmap, drawSize)

    override fun getCacheKey(): String = bitmap.toString()

    override fun getType(): Int = 10

    override fun createCopy(): CaptionsObjectDrawable = if(params is RectParams) {
        CaptionsObjectDrawable(customUuid, bitmap, params.createCopy())
    }
    else {
        CaptionsObjectDrawable(customUuid, bitmap, params)
    }
}
