package com.fenriro.sdk.ve.flow.di

import androidx.fragment.app.FragmentActivity
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.ve.timeline.musiceditor.EqualizerEffectsHandler
import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraPreference
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.BitmapLoader
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TextOnMaskHandler
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import kotlinx.coroutines.Job
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.ModuleDeclaration

/**
 * The video-creation flow's registrations: the flow's view models, sessions and drafts, the camera
 * and editor parts it hosts, and the names their consumers ask for. Definitions that make a new
 * object per use (screen-bound providers, handlers) are factories; the rest are singletons.
 */
internal val VeFlowModuleDeclaration: ModuleDeclaration = {
    viewModel(definition = VideoCreationViewModelDefinition)
    viewModel(definition = CameraViewModelDefinition)

    // Sessions, drafts and their export.
    single<DraftManager>(definition = DraftManagerDefinition)
    single<StorageProviderFactory>(definition = StorageProviderFactoryDefinition)
    single<SessionManager>(definition = SessionManagerDefinition)
    single<DraftsHelper>(definition = DraftsHelperDefinition)
    single<SessionExportManagerType>(definition = SessionExportManagerTypeDefinition)
    factory<SessionExportManager>(definition = SessionExportManagerDefinition)
    single<ContentFeatureProvider<Draft, FragmentActivity>>(named("draftsContentProvider"), definition = DraftsContentProviderDefinition)
    single<ExternalDraftInterceptor>(definition = ExternalDraftInterceptorDefinition)
    factory<ExportResultHandler>(definition = ExportResultHandlerDefinition)
    single<ExportBundleProvider>(definition = ExportBundleProviderDefinition)
    single<ExportSessionHelper>(definition = ExportSessionHelperCreator)
    factory<MediaContentObserver>(definition = MediaContentObserverDefinition)
    factory<MediaNavigationProcessor>(definition = MediaNavigationProcessorDefinition)
    single<MediaDataGalleryValidationWrapper>(definition = MediaDataGalleryValidationWrapperDefinition)
    single<ImageToVideoMaker>(definition = StoriesMakerDefinition)
    single<MusicEditorLauncher>(definition = TimelineMusicEditorLauncherDefinition)
    single<MusicDataExtractor>(definition = MusicDataExtractorCreator)
    single<ObjectEffectEditorFeatureProvider>(definition = ObjectEffectEditorFeatureProviderDefinition)
    single<BitmapLoader>(definition = BitmapLoaderDefinition)
    single<Comparator<String>>(definition = StringComparatorDefinition)
    factory<NetworkExceptionProvider>(definition = NetworkExceptionProviderDefinition)
    factory<ActionHandler>(definition = ActionHandlerDefinition)

    // Analytics: the reporter is added when Koin starts.
    single<InternalSdkAnalytics.InternalAnalyticsEventConverter>(definition = InternalAnalyticsEventConverterDefinition)
    single<ExternalSdkAnalyticsDispatcher>(definition = ExternalSdkAnalyticsDispatcherDefinition)
    single<ExternalSdkAnalyticsReceiver>(definition = ExternalSdkAnalyticsReceiverDefinition)
    single<Job>(named("analyticsReporterStart"), createdAtStart = true, definition = AnalyticsReporterStartDefinition)

    // The camera.
    single<CameraConfig>(definition = CameraConfigDefinition)
    single<SdkManagerProvider>(definition = SdkManagerProviderDefinition)
    single<CameraSessionHelper>(definition = InternalCameraSessionHelperDefinition)
    single<CameraSessionProvider>(definition = CameraSessionProviderDefinition)
    single<AudioTrackHolder>(definition = CameraAudioTrackHolderDefinition)
    single<CameraAREffectHandler>(definition = CameraAREffectHandlerDefinition)
    single<CameraFacingManager>(definition = CameraFacingManagerDefinition)
    single<CameraMuteMicConfig>(definition = CameraMuteMicConfigDefinition)
    single<CameraPreference>(definition = CameraPreferenceDefinition)
    single<CameraRecordingModesProvider>(definition = CameraRecordingModesProviderDefinition)
    factory<CameraTimerActionProvider>(definition = CameraTimerActionProviderCreator)
    factory<CameraTimerStateProvider>(definition = DefaultTimerStateProviderCreator)
    factory<CameraTimerUpdateProvider>(definition = EmptyCameraTimerUpdateProviderDefinition)
    factory<CameraTimerAnimationProvider>(definition = DefaultCameraTimerAnimationProviderCreator)
    factory<CameraRecordingAnimationProvider>(definition = RecordButtonAnimationProviderCreator)
    factory<CameraExposureAnimationProvider>(definition = SimpleExposureAnimationProviderDefinition)
    single<CheckableThumbsHolder>(definition = CheckableThumbsHolderDefinition)
    single<PipLayoutProvider>(definition = PipLayoutProviderDefinition)
    single<PictureInPictureProvider>(definition = PictureInPictureProviderDefinition)
    single<ResetDialogProvider>(definition = ResetDialogProviderDefinition)
    single<SlideshowVideoDurationProvider>(definition = SlideshowVideoDurationProviderDefinition)
    single<TextOnMaskHandler>(definition = TextOnMaskHandlerCreator)
    single<EffectPlayerActionDataManager>(definition = EffectPlayerActionDataManagerDefinition)
    single<Boolean>(named("videoEditorSingleVideoMode"), definition = SingleRecordModeDefinition)

    // The editor, and its timeline editors (stickers, text and captions; blur; music and voice-over).
    viewModel(definition = ObjectEffectEditorViewModelCreator)
    viewModel(definition = BlurEffectEditorViewModelCreator)
    viewModel(definition = MusicEditorViewModelDefinition)
    factory<EqualizerEffectsHandler>(definition = EqualizerEffectsProviderDefinition)
    single<TimelineViewProvider>(named("objectEffectTimelineViewProvider"), definition = SimpleTimelineViewProviderCreator)
    single<TimelineViewProvider>(named("musicEffectTimelineViewProvider"), definition = DefaultTimelineViewProviderCreator)
    factory<AnimationProvider>(named("voiceRecordTimerAnimationProvider"), definition = DefaultAnimationProviderDefinition)
    single<EditorAREffectHandler>(definition = EditorAREffectHandlerDefinition)
    single<EditorUtilityManager>(definition = EditorUtilityManagerDefinition)
    single<CaptionResultsParser>(definition = CaptionResultsParserDefinition)
    single<CaptionsProcess>(definition = CaptionsProcessDefinition)
    single<CaptionsProcessor>(definition = CaptionsProcessorDefinition)
    single<CaptionsUtils>(definition = CaptionsUtilsDefinition)
    single<EnabledEffectsProvider>(named("fxEffectsProvider"), definition = DefaultEnabledFxEffectsProviderDefinition)
    single<OrderProvider>(named("colorFilterOrderProvider"), definition = ColorFilterOrderProviderDefinition)
    single<OrderProvider>(named("maskOrderProvider"), definition = MaskOrderProviderDefinition)
    single<OrderProvider>(named("fxEffectsOrderProvider"), definition = DefaultFxOrderProviderDefinition)
    single<OrderProvider>(named("transitionEffectsOrderProvider"), definition = TransitionEffectsOrderProviderDefinition)

    // Duration texts, under the names the screens ask for.
    single<DurationFormatter>(named("audioDurationFormatter"), definition = DefaultDurationFormatterDefinition)
    single<DurationFormatter>(named("timelineDurationFormatter"), definition = DefaultDurationFormatterDefinition)
    single<DurationFormatter>(named("cameraTimelineDurationFormatter"), definition = DefaultDurationFormatterDefinition)
    single<DurationFormatter>(named("musicTrimmerDurationFormatter"), definition = DefaultDurationFormatterDefinition)
    single<DurationFormatter>(named("handsFreeTimerDurationFormatter"), definition = HandsFreeTimerDurationFormatterDefinition)
    single<DurationFormatter>(named("handsFreeTimelineDurationFormatter"), definition = HandsFreeTimelineDurationFormatterDefinition)
    single<DurationFormatter>(named("videoTimeIntervalFormatter"), definition = VideoTimeIntervalFormatterDefinition)
}
