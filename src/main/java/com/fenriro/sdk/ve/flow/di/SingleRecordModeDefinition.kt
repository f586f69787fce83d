package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import du.a_2
import org.koin.core.scope.Scope

/**
 * True exactly when the camera config does not support multiple records.
 */
internal object SingleRecordModeDefinition : Function2<Scope, a_2, Boolean> {
    override fun invoke(scope: Scope, params: a_2): Boolean =
        !scope.get<CameraConfig>().supportsMultiRecords
}
