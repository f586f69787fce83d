/*
 * Koin definition function that builds the blur helper by wrapping a RenderScript context in
 * BlurImpl.
 */
package com.fenriro.sdk.veui.di

import android.renderscript.RenderScript
import com.fenriro.sdk.core.ui.widget.blur.BlurImpl
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Blur implementation backed by RenderScript
 */
internal object BlurDefinition : Function2<Scope, ParametersHolder, IBlur> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): IBlur {
        // Each call creates a fresh RenderScript context from the scope's Android context.
        val renderScript = RenderScript.create(scope.androidContext())
        return BlurImpl(renderScript)
    }
}
