package com.fenriro.sdk.effects.ve.blur

import android.graphics.Bitmap
import android.util.Size

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable

import java.util.UUID


class BlurDrawable @MainThread constructor(
    private val customUuid: UUID,
    private val bitmap: Bitmap,
    private val params: RenderParamsProvider,
    private val squareSize: Int
) : VisualEffectDrawable, Copyable<BlurDrawable>, MaskReloader {

    override fun getUuid(): UUID = customUuid

    override fun createCopy(): BlurDrawable {
        // RectParams are copied so the copy's region can change on its own; other providers are
        // shared between copies.
        return if (params is RectParams) {
            BlurDrawable(customUuid, bitmap, params.createCopy(), squareSize)
        } else {
            BlurDrawable(customUuid, bitmap, params, squareSize)
        }
    }

    override fun getType(): Int = 6

    /**
     * Drawables built on the same bitmap share a cache key.
     */
    override fun getCacheKey(): String = bitmap.toString()

    @WorkerThread
    override fun getRenderParamsProvider(): RenderParamsProvider = params

    /**
     * Creates effect renderer for given frame.
     *
     * @param drawSize frame size in pixels
     */
    @WorkerThread
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        // E.g. if the longer side is 1000 and squareSize is 50, 1000 / 50 = 20 < 25, so 1000 / 25 = 40 is
        // used. A squareSize of 0 makes the integer division throw.
        val normalizedSquareSize = getNormalizedSquareSize(drawSize, squareSize)
        // The last renderer is kept so a later mask reload request reaches it.
        return BlurRenderer(bitmap, drawSize, normalizedSquareSize).also { renderer = it }
    }

    private var renderer: BlurRenderer? = null

    /**
     * Does nothing until a renderer has been created.
     */
    override fun requestMaskReload() {
        renderer?.apply {
            requestMaskReload()
        }
    }

    /*
     * Limits the square size so that at least 25 squares fit across the frame.
     */
    private fun getNormalizedSquareSize(drawSize: Size, squareSize: Int) = maxOf(drawSize.width, drawSize.height)
        .run { if ((this / squareSize) < 25) this / 25 else squareSize }
}
