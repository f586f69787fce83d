/*
 * Binds TimelineViewProvider to a new DefaultTimelineViewProvider with no dependencies.
 * SimpleTimelineViewProviderCreator builds a different class for the same type.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.domain.TimelineViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.fenriro.sdk.veui.ui.widget.timeline.DefaultTimelineViewProvider

internal object DefaultTimelineViewProviderCreator : Function2<Scope, ParametersHolder, TimelineViewProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewProvider = DefaultTimelineViewProvider()
}
