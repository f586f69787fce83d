/*
 * Koin definition returning an anonymous PipLayoutProvider whose provide call yields four
 * picture-in-picture layout settings in a fixed order: Floating, React, TopBottom, LeftRight.
 */
package com.fenriro.sdk.ve.flow.di

import android.util.Size
import com.fenriro.sdk.cameraui.data.EditorPipLayoutSettings
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.ve.flow.R
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PipLayoutProviderDefinition :
    Function2<Scope, ParametersHolder, PipLayoutProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PipLayoutProvider {
        return object : PipLayoutProvider {
            override fun provide(insetsOffset: Int, screenSize: Size): List<EditorPipLayoutSettings> {
                // The Android context is looked up on each provide call rather than when the
                // definition runs, so it must still be registered at that time.
                val ctx = scope.androidContext()

                // Only Floating and React get a top offset: the dimension resource in pixels plus
                // insetsOffset, so a 48 px dimension with an inset of 24 gives 72f.
                return listOf(
                    EditorPipLayoutSettings.Floating(
                        context = ctx,
                        physicalScreenSize = screenSize,
                        topOffsetPx = ctx.resources.getDimension(R.dimen.pip_floating_top_offset) + insetsOffset,
                    ),
                    EditorPipLayoutSettings.React(
                        context = ctx,
                        physicalScreenSize = screenSize,
                        topOffsetPx = ctx.resources.getDimension(R.dimen.pip_react_top_offset) + insetsOffset,
                    ),
                    EditorPipLayoutSettings.TopBottom(),
                    EditorPipLayoutSettings.LeftRight(),
                )
            }
        }
    }
}
