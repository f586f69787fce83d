/*
 * Provides an EmptyMediaContentProvider as the ContentFeatureProvider that takes a list of Uris
 * and works with a Fragment. The scope and the parameters are not used, and the module keeps one
 * instance as a single.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.EmptyMediaContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyMediaContentProviderDefinition :
    Function2<Scope, ParametersHolder, ContentFeatureProvider<List<Uri>, Fragment>> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ContentFeatureProvider<List<Uri>, Fragment> = EmptyMediaContentProvider()
}
