package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper

/**
 * Every visual effect the SDK has; the licence still decides which of them are offered.
 */
internal class DefaultEnabledFxEffectsProvider : EnabledEffectsProvider {
    override fun provide(): List<String> = VideoEffectsHelper.visualEffectsResIds
}
