/*
 * Supplies RecordButtonAnimationProvider as the CameraRecordingAnimationProvider binding. It
 * creates a new instance with no arguments on each invoke and ignores both the scope and the
 * parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.ve.flow.provider.RecordButtonAnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RecordButtonAnimationProviderCreator : Function2<Scope, ParametersHolder, CameraRecordingAnimationProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraRecordingAnimationProvider = RecordButtonAnimationProvider()
}
