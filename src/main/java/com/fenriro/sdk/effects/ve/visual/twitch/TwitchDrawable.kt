/*
 * Supplies the twitch visual effect by creating a TwitchRenderer sized to the requested draw area.
 */
package com.fenriro.sdk.effects.ve.visual.twitch

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class TwitchDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        TwitchRenderer(drawSize)
}
