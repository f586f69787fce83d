/*
 * Supplies a SimpleMusicTrackProvider as the ContentFeatureProvider that takes TrackData and works
 * with a Fragment. It has no dependencies and ignores the scope and the parameters.
 */
package com.fenriro.sdk.veui.di

import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SimpleMusicTrackProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicContentFeatureProviderDefinition :
    Function2<Scope, ParametersHolder, ContentFeatureProvider<TrackData, Fragment>> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<TrackData, Fragment> =
        SimpleMusicTrackProvider()
}
