/*
 * Builds a VideoCreationViewModel for Koin entirely from scope lookups. The injection parameters
 * are ignored, so callers need to pass none.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Named qualifiers separate bindings that share a type: the video and image validators, the drafts
 * content provider and the gallery media provider. The video validator uses the same qualifier as
 * the camera's videoDataValidator. CaptionsApiService is requested with an explicit type argument
 * rather than an inferred one.
 */
internal val VideoCreationViewModelDefinition = { scope: Scope, _: ParametersHolder ->
    VideoCreationViewModel(
        context = scope.get(),
        mediaContentObserver = scope.get(),
        editorConfig = scope.get(),
        exportFlowManager = scope.get(),
        effectsRepository = scope.get(),
        coverProvider = scope.get(),
        exportParamsHolder = scope.get(),
        sessionHelper = scope.get(),
        sdkCompatibilityDetector = scope.get(),
        publishManager = scope.get(),
        musicEditorLauncher = scope.get(),
        cameraAudioTrackHolder = scope.get(),
        videoValidator = scope.get(named("videoDataValidator")),
        imageValidator = scope.get(named("imageDataValidator")),
        confirmationDialogProvider = scope.get(),
        loadingDialogProvider = scope.get(),
        draftManager = scope.get(),
        draftsContentProvider = scope.get(named("draftsContentProvider")),
        sessionManager = scope.get(),
        imageToVideoMaker = scope.get(),
        thumbCollectorsCache = scope.get(),
        videoPlayerProvider = scope.get(),
        externalDraftInterceptor = scope.get(),
        captionsApiServiceInitializer = scope.get<CaptionsApiService>(),
        externalSdkAnalyticsDispatcher = scope.get(),
        mediaContentProvider = scope.get(named("openFromGalleryMediaDataProvider"))
    )
}
