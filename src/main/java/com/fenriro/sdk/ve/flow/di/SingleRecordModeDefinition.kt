/*
 * Koin definition for a Boolean that inverts CameraConfig.supportsMultiRecords; for example, false
 * there yields true here.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SingleRecordModeDefinition : Function2<Scope, ParametersHolder, Boolean> {
    override fun invoke(scope: Scope, params: ParametersHolder): Boolean =
        !scope.get<CameraConfig>().supportsMultiRecords
}
