/*
 * Shared base for object drawables. It keeps the caller-supplied UUID and parameter provider and
 * returns them unchanged, leaving the type code, cache key, renderer creation and copying to
 * subclasses.
 */
package com.fenriro.sdk.effects.ve.`object`

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable

import java.util.UUID

/**
 * Describe base implementation of object drawable.
 */
internal abstract class BaseObjectDrawable<T>@MainThread constructor(
    val customUuid: UUID,
    val params: RenderParamsProvider,
) : VisualEffectDrawable, Copyable<T> {
    @WorkerThread
    override fun getRenderParamsProvider(): RenderParamsProvider = params

    override fun getUuid(): UUID = customUuid

    abstract override fun getType(): Int
}
