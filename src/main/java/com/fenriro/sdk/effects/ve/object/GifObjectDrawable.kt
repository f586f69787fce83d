/*
 * Represents an animated GIF object with type code 2, using its URI as the cache key. Decoding is
 * deferred until a renderer is needed: each createEffectRenderer call asks the decoder provider
 * for a decoder for the URI and wraps it in a new GifRenderer.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.net.Uri
import android.util.Size

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider

import java.util.UUID

internal class GifObjectDrawable@MainThread constructor(
    customUuid: UUID,
    private val gifDecoderProvider: GifDecoderProvider,
    private val uri: Uri,
    params: RenderParamsProvider,
) : BaseObjectDrawable<GifObjectDrawable>(customUuid, params) {

    override fun getCacheKey(): String = uri.toString()

    override fun getType(): Int = 2

    /**
     * The copy reuses the UUID, decoder provider and URI. Only RectParams get their own copy; any
     * other provider is shared by both drawables.
     */
    override fun createCopy(): GifObjectDrawable = if(params is RectParams) {
        GifObjectDrawable(customUuid, gifDecoderProvider, uri,
            params.createCopy())
    }
    else {
        GifObjectDrawable(customUuid, gifDecoderProvider, uri, params)
    }

    /**
     * Declared to throw IllegalArgumentException when a renderer cannot be created for this URI.
     */
    @WorkerThread
    @Throws(IllegalArgumentException::class)
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        GifRenderer(gifDecoderProvider.provide(uri), drawSize)
}
