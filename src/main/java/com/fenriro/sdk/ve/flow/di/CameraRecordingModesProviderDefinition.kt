/*
 * Koin definition that tells the camera which recording modes it offers: video and photo.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.ui.RecordMode
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraRecordingModesProviderDefinition : Function2<Scope, ParametersHolder, CameraRecordingModesProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraRecordingModesProvider {
        return Provider()
    }

    private class Provider : CameraRecordingModesProvider {
        /**
         * This is a var, so callers may replace the set. Each invoke creates a new Provider, so
         * such a change stays on that one instance.
         */
        override var availableModes: Set<RecordMode> = setOf(RecordMode.Video, RecordMode.Photo)
    }
}
