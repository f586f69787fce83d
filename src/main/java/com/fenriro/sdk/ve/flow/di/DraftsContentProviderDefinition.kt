/*
 * Koin definition that exposes drafts as a content feature provider typed on Draft items and a
 * FragmentActivity host. It returns a new DraftsContentProvider per invoke and uses neither scope
 * nor params.
 */
package com.fenriro.sdk.ve.flow.di

import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.ve.flow.provider.DraftsContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DraftsContentProviderDefinition : Function2<Scope, ParametersHolder, ContentFeatureProvider<Draft, FragmentActivity>> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ContentFeatureProvider<Draft, FragmentActivity> {
        return DraftsContentProvider()
    }
}
