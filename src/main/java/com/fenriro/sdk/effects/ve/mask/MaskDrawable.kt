package com.fenriro.sdk.effects.ve.mask

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import java.util.UUID

/**
 * An AR mask on the video, given by its effect folder. Masks are drawn by the AR effect player's
 * renderer, which the editor keeps under MASK_SHADER_KEY, so a mask makes no renderer of its own.
 */
class MaskDrawable(private val uri: Uri) : VisualMaskEffectDrawable {
    private val uuid = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 4

    override fun getCacheKey(): String = VisualMaskEffectDrawable.MASK_SHADER_KEY

    override fun getRenderParamsProvider(): RenderParamsProvider? = null

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        throw UnsupportedOperationException("Masks are drawn by the AR effect player")

    /** The effect's folder name. */
    override fun getName(): String = uri.lastPathSegment.orEmpty()

    override fun getEffectUri(): Uri = uri
}
