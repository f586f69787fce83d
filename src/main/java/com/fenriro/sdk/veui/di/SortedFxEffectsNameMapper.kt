/*
 * Maps a video effect provider to its display name by resolving the effect's nameRes string
 * resource through the Context passed to the constructor.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class SortedFxEffectsNameMapper(private val context: Context) :
    Function1<VideoEffectProvider<EffectDrawable>, String> {
    override fun invoke(effect: VideoEffectProvider<EffectDrawable>): String {
        return context.getString(effect.nameRes)
    }
}
