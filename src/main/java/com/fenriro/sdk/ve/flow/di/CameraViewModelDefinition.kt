/*
 * Builds a CameraViewModel for Koin from two caller-supplied parameters plus dependencies resolved
 * from the scope. Most arguments are looked up by their declared type. Named qualifiers pick among
 * several bindings of one type, such as the validators, music track provider and duration
 * extractors. EditorConfig is resolved twice, once for the trim flag and once for the media-count
 * limit.
 */
package com.fenriro.sdk.ve.flow.di

import android.os.Bundle
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Callers must pass a PictureInPictureSourceParams at position 0 and a Bundle at position 1.
 * elementAt reads by index and type, so a missing or reordered parameter makes resolution fail.
 * The mediaDataProvider lookup passes true as its own definition parameter. selectedMediaCount
 * receives maxMediaSources unchanged.
 */
internal val CameraViewModelDefinition = { scope: Scope, parametersHolder: ParametersHolder ->
        CameraViewModel(
            pipSourceParams = parametersHolder.elementAt(0, PictureInPictureSourceParams::class),
            initialState = parametersHolder.elementAt(1, Bundle::class),
            cameraArEffectHandler = scope.get(),
            cameraSessionHelper = scope.get(),
            audioPlayer = scope.get(),
            lastMediaResourceProvider = scope.get(),
            cameraConfig = scope.get(),
            confirmationDialogProvider = scope.get(),
            imageToVideoMaker = scope.get(),
            mediaSizeResolver = scope.get(),
            slideshowVideoDurationProvider = scope.get(),
            hardwareClassProvider = scope.get(),
            musicTrackProvider = scope.get(named("musicTrackProvider")),
            trackDataValidator = scope.get(),
            cameraTimerActionProvider = scope.get(),
            audioTrackHolder = scope.get(),
            cameraTimerStateProvider = scope.get(),
            cameraFacingManager = scope.get(),
            isTrimAvailable = scope.get<EditorConfig>().supportsTrimRecordedVideo,
            checkableThumbsHolder = scope.get(),
            videoDataValidator = scope.get(named("videoDataValidator")),
            application = scope.androidApplication(),
            pipLayoutProvider = scope.get(),
            mediaDataProvider = scope.get(named("mediaDataProvider")) { parametersOf(true) },
            selectedMediaCount = scope.get<EditorConfig>().maxMediaSources,
            simpleMediaDataProvider = scope.get(),
            cameraMuteMicConfig = scope.get(),
            mediaResolutionProvider = scope.get(),
            videoDurationExtractor = scope.get(named("videoDurationExtractor")),
            audioDurationExtractor = scope.get(named("audioDurationExtractor")),
            aspectRatioProvider = scope.get(),
            resetDialogProvider = scope.get(),
            cameraRecordingModesProvider = scope.get(),
        )
}
