package com.fenriro.sdk.core.domain

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effects.ArEffectInfo

/** Makes the action provider of a loaded effect and says whether an effect may be used. */
interface EffectPlayerActionDataManager {
    fun createProvider(effectInfo: ArEffectInfo): EffectPlayerActionDataProvider
    fun isEffectAvailable(effect: ArEffect): Boolean
    fun release()
}
