package com.fenriro.sdk.veui.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Passes the Android context as the parameter of the ImageLoader definition
internal class ImageLoaderParamsFactory(private val scope: Scope) : Function0<ParametersHolder> {
    override fun invoke(): ParametersHolder {
        // The holder carries exactly one parameter, the Android context, and a fresh holder is
        // built on every call.
        return ParametersHolder(arrayOf<Any?>(scope.androidContext()).toMutableList())
    }
}
