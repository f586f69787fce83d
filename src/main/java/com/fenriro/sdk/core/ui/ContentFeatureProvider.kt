/*
 * A contract for getting content of type T for a host of type V. requestContent returns either
 * ready content or an Intent for a UI, or null. handleResult turns that UI's result Intent into
 * content for block.
 */
package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

interface ContentFeatureProvider<T : Any, V : Any> {

    fun init(hostComponent: WeakReference<V>) {

    }

    fun requestContent(
        context: Context,
        extras: Bundle
    ): Result<T>?

    fun handleResult(
        hostComponent: WeakReference<V>,
        intent: Intent,
        block: (T) -> Unit
    )

    sealed class Result<T> {

        data class RequestUi<T>(
            val intent: Intent
        ) : Result<T>()

        data class Content<T>(
            val content: T
        ) : Result<T>()
    }
}
