/*
 * Binds TimelineViewProvider to a new SimpleTimelineViewProvider with no dependencies. It returns
 * the same type as DefaultTimelineViewProviderCreator and differs only in the class it builds.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.domain.TimelineViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.fenriro.sdk.veui.ui.widget.timeline.SimpleTimelineViewProvider

internal object SimpleTimelineViewProviderCreator : Function2<Scope, ParametersHolder, TimelineViewProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewProvider = SimpleTimelineViewProvider()
}
