/*
 * Action data provider that only passes its effect info to the base class.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

class DefaultActionDataProvider(override val effectInfo: ArEffectInfo) : EffectPlayerActionDataProvider()
