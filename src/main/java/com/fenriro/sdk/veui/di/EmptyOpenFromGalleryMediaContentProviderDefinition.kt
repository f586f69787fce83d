/*
 * Provides an EmptyOpenFromGalleryMediaContentProvider as the ContentFeatureProvider that takes a
 * list of Uris and works with a FragmentActivity. Nothing is read from the scope or the
 * parameters, and the module registers the result as a single.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.EmptyOpenFromGalleryMediaContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyOpenFromGalleryMediaContentProviderDefinition :
    Function2<Scope, ParametersHolder, ContentFeatureProvider<List<Uri>, FragmentActivity>> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ContentFeatureProvider<List<Uri>, FragmentActivity> =
        EmptyOpenFromGalleryMediaContentProvider()


}
