/*
 * Runs the whole video creation flow in one activity by swapping camera, trimmer, editor, auto
 * cut, cover and effect-editor fragments in one container, each added to the back stack. Callers
 * build the launch intent through the companion builders, which pack the entry point, predefined
 * videos or draft, picture-in-picture config, audio track and an extras bundle; the activity reads
 * these lazily. onCreate checks the license and then runs startEditorFlow, which gets the view
 * model and subscribes to export results and restored sessions. onStart requests the permissions
 * the entry point needs and then dispatches to the matching opener. From then on, fragments drive
 * navigation through the callback interfaces implemented here, while viewState shows import and
 * export progress and blocks back navigation.
 */
package com.fenriro.sdk.ve.flow

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.android.sdk.ve.timeline.blur.BlurEffectEditorFragment
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ext.isNotNullOrEmpty
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.InfoAlertDialogFragment
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsForCamera
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.core.ui.ext.makeSystemWindowsTransparent
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.removeAllFragmentsImmediate
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.shouldShowRequestPermissionsRationale
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.flow.databinding.ActivityVideoCreationBinding
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ext.popFragmentByTag
import com.fenriro.sdk.veui.ext.startApplicationSettings
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.interaction.EditorInteractionsDialog
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoFragment
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import com.fenriro.sdk.veui.ui.text.TextOnVideoFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.lang.ref.WeakReference
import java.util.Deque
import java.util.LinkedList
import java.util.Stack
import kotlin.properties.Delegates
import kotlin.reflect.KClass
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Full-scope video creation flow. Works through Fragments with backstack.
 */
class VideoCreationActivity : AppCompatActivity(),
    VideoTrimmerFragment.ActionCallback,
    CameraFragment.OnActionCallback,
    EditorFragment.OnActionCallback,
    AutoCutFragment.OnActionCallback,
    CoverActionCallback,
    OnObjectEffectEditorActionHandler,
    OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler,
    OnGalleryResultHandler,
    OnDraftResultHandler {

    /**
     * Holds the intent keys and the public builders. Each builder returns an Intent for the caller
     * to start and does not start the activity itself.
     */
    companion object {

        /**
         * Log tag shared by every log call in the activity except the gallery-provider message in
         * openGallery.
         */
        const val TAG = "VideoCreationActivity"
        /**
         * Key for the EntryPoint value. The entryPoint property casts it without a null check, so
         * every intent must carry it, and every builder sets it.
         */
        private const val EXTRA_ENTRY_POINT = "EXTRA_ENTRY_POINT"
        /**
         * Public key for the caller's Parcelable payload. It is read back into
         * additionalExportData and passed to viewModel.exportData when export starts.
         */
        const val EXTRA_ADDITIONAL_EXPORT_DATA = "EXTRA_ADDITIONAL_EXPORT_DATA"
        private const val EXTRA_PREDEFINED_VIDEOS = "EXTRA_PREDEFINED_VIDEOS"
        private const val EXTRA_PREDEFINED_DRAFT = "EXTRA_PREDEFINED_DRAFT"
        /**
         * Key for a nested Bundle of caller options. onCreate reads the theme from it,
         * enableRecordingWithoutMask reads its flag from it, and startEditorFlow hands the whole
         * bundle to viewModel.onCreate.
         */
        private const val EXTRA_BUNDLE = "EXTRA_BUNDLE"
        /**
         * Looked up only inside the EXTRA_BUNDLE bundle, never as a top-level extra, so a theme
         * put directly on the intent is ignored.
         */
        private const val EXTRA_THEME = "EXTRA_THEME"

        /**
         * Every public builder goes through this method, so each intent carries the same set of
         * keys, with null values for those a builder does not use.
         */
        private fun buildIntentInternal(
            context: Context,data: Parcelable?,trackData: TrackData?,videos: Array<Uri>,config: PipConfig?,entryPoint: EntryPoint,draft: Draft?,extras: Bundle?
        ): Intent {
            val intent = Intent(context, VideoCreationActivity::class.java).apply {
                putExtra(EXTRA_ADDITIONAL_EXPORT_DATA, data)
                // Literal key that must match the one read by the audioTrack property.
                putExtra("EXTRA_AUDIO_TRACK_DATA", trackData)
                // videos may be an empty array (e.g. when we open the Camera)
                putExtra(EXTRA_PREDEFINED_VIDEOS, videos)
                // Literal key that must match the one read by pictureInPictureConfig.
                putExtra("EXTRA_PICTURE_IN_PICTURE_CONFIG", config)
                putExtra(EXTRA_ENTRY_POINT, entryPoint)
                putExtra(EXTRA_PREDEFINED_DRAFT, draft)
                // Stores an empty Bundle when the caller passes none, so the nested-bundle lookups
                // find a bundle and fall back to their own defaults.
                putExtra(EXTRA_BUNDLE, extras ?: Bundle())
            }
            return intent
        }

        /**
         * Opens the camera. PIP is chosen only when a config is given and its video is not
         * Uri.EMPTY; a config whose video is Uri.EMPTY starts as plain CAMERA.
         */
        @JvmStatic
        fun startFromCamera(context: Context, config: PipConfig? = null, data: Parcelable? = null, audioTrackData: TrackData? = null, extras: Bundle? = null): Intent {
            return buildIntentInternal(context, data, audioTrackData, emptyArray(), config, if ((config != null) && config.video != Uri.EMPTY) EntryPoint.PIP else EntryPoint.CAMERA, null, extras)
        }

        /**
         * A null draft makes onDraftsPermissionsGranted ask the drafts provider for content or UI.
         * A non-null draft is applied directly, once.
         */
        @JvmStatic
        fun startFromDrafts(context: Context, draft: Draft? = null, extras: Bundle? = null): Intent {
            return buildIntentInternal(
                context = context,
                data = null,
                trackData = null,
                videos = emptyArray(),
                config = null,
                entryPoint = EntryPoint.DRAFTS,
                draft = draft,
                extras = extras
            )
        }

        /**
         * Opens the editor with the given videos after storage permissions are granted. An empty
         * array means onEditorPermissionsGranted opens nothing.
         */
        @JvmStatic
        fun startFromEditor(context: Context, predefinedVideos: Array<Uri>, data: Parcelable? = null, audioTrackData: TrackData? = null, extras: Bundle? = null): Intent {
            return buildIntentInternal(context, data, audioTrackData, predefinedVideos, null, EntryPoint.EDITOR, null, extras)
        }

        /**
         * The data payload becomes the export data. After permissions are granted the gallery
         * opens in NORMAL mode.
         */
        @JvmStatic
        fun startFromGallery(context: Context, data: Parcelable? = null, extras: Bundle? = null): Intent {
            return buildIntentInternal(
                context = context,
                data = data,
                trackData = null,
                videos = emptyArray(),
                config = null,
                entryPoint = EntryPoint.GALLERY,
                draft = null,
                extras = extras
            )
        }

        /**
         * Same as startFromEditor, except that the predefined videos go to the trimmer through
         * openTrimmerWithPredefinedVideos.
         */
        @JvmStatic
        fun startFromTrimmer(context: Context, predefinedVideos: Array<Uri>, data: Parcelable? = null, audioTrackData: TrackData? = null, extras: Bundle? = null): Intent {
            return buildIntentInternal(context, data, audioTrackData, predefinedVideos, null, EntryPoint.TRIMMER, null, extras)
        }
    }

    /**
     * Inflated in onCreate before the license checks, so the revoked-license view and the snackbar
     * anchor exist on every path.
     */
    internal lateinit var binding: ActivityVideoCreationBinding
    /**
     * True when the activity is recreated from saved state. onStart then only reveals the
     * container and does not run the entry-point opener again, because the FragmentManager has
     * already restored the fragments.
     */
    private var isStateRestored = false
    /**
     * Zero means no theme was supplied in the extras bundle, so onCreate keeps the theme declared
     * for the activity.
     */
    var themeId = 0

    /**
     * The value is read once and reused for every permission choice, alert message and dispatch.
     * An intent without this key fails at the cast.
     */
    private val entryPoint by lazy(LazyThreadSafetyMode.NONE) { intent.getSerializableExtra(EXTRA_ENTRY_POINT) as EntryPoint }
    private val additionalExportData by lazy(LazyThreadSafetyMode.NONE) { intent.getParcelableExtra<Parcelable?>(EXTRA_ADDITIONAL_EXPORT_DATA) }
    private val audioTrack by lazy(LazyThreadSafetyMode.NONE) { intent.getParcelableExtra<TrackData?>("EXTRA_AUDIO_TRACK_DATA") }

    /**
     * The array comes back as Parcelable[] and each element is cast to Uri. If the key is absent
     * the result is an empty array, which makes the editor and trimmer openers do nothing.
     */
    private val predefinedVideos by lazy(LazyThreadSafetyMode.NONE) { intent.getParcelableArrayExtra(EXTRA_PREDEFINED_VIDEOS)?.map { it as Uri }?.toTypedArray() ?: emptyArray() }
    /**
     * Defaults to true both when the nested bundle lacks the key and when there is no bundle at
     * all. The value is passed on to the camera, trimmer, editor, cover and draft setup.
     */
    private val enableRecordingWithoutMask: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent.extras?.getBundle(EXTRA_BUNDLE)?.getBoolean("ENABLE_RECORDING_WITHOUT_MASK", true) ?: true
    }
    private val pictureInPictureConfig by lazy(LazyThreadSafetyMode.NONE) { intent.getParcelableExtra<PipConfig?>("EXTRA_PICTURE_IN_PICTURE_CONFIG") }

    /**
     * onStart can run the drafts opener many times. This flag keeps the predefined draft from
     * being applied to the view model more than once.
     */
    private var isPredefinedDraftAlreadySet = false
    private val predefinedDraft: Draft? by lazy(LazyThreadSafetyMode.NONE) { intent.getParcelableExtra<Draft?>(EXTRA_PREDEFINED_DRAFT) }

    /**
     * Holds the replay closure built by onRestoreSession. The restore-permission launcher invokes
     * it after a full grant. It starts as a no-op, so invoking it before any session arrives does
     * nothing.
     */
    private var restoreSessionAction: () -> Unit = {}

    /**
     * Throttles the revoked-license button so that repeated taps within the handler's interval
     * trigger finish only once.
     */
    private val actionHandler by lazy(LazyThreadSafetyMode.NONE) { ActionPerIntervalHandler() }

    /**
     * The grant counts only if every requested permission was granted. The result goes to the
     * current fragment when it consumes gallery permissions, and any denial also opens a dialog
     * that leads to app settings.
     */
    private val requestGalleryPermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        val permissionGranted = permissions.values.all { it }
        (currentFragment as? GalleryPermissionRequestConsumer)?.onGalleryPermissionsGranted(permissionGranted)

        if (permissionGranted.not()) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getString(R.string.permission_gallery_description_message),
                btnTitle = getString(R.string.permission_dialog_settings),
                onBtnClick = { startApplicationSettings() },
            )
        }
    }
    /**
     * Same handling as the gallery launcher, but for camera permissions and
     * CameraPermissionRequestConsumer.
     */
    private val requestCameraPermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        val permissionGranted = permissions.values.all { it }
        (currentFragment as? CameraPermissionRequestConsumer)?.onCameraPermissionsGranted(permissionGranted)

        if (permissionGranted.not()) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getString(R.string.permission_camera_description_message),
                btnTitle = getString(R.string.permission_dialog_settings),
                onBtnClick = { startApplicationSettings() },
            )
        }
    }

    /**
     * Keeps only the denied entries. If, for example, camera is granted and microphone denied,
     * only the microphone key reaches onRequiredPermissionsDenied. With no denials, the flow
     * continues through the entry-point dispatch.
     */
    private val requestRequiredPermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionMap ->
        val deniedPermissions = permissionMap.filter { !it.value }

        if (deniedPermissions.isNotEmpty()) {
            onRequiredPermissionsDenied(deniedPermissions.keys.toTypedArray())
        } else {
            onRequiredPermissionsGranted()
        }
    }
    /**
     * Only an explicit denial of WRITE_EXTERNAL_STORAGE stops the export. A denied notification
     * permission, or a map without the storage key, still leads to startExport.
     */
    private val requestExportPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionMap ->
        if (permissionMap[Manifest.permission.WRITE_EXTERNAL_STORAGE] == false) {
            (currentFragment as? OnExportHandler)?.onExportStopped(true)
        } else {
            startExport()
        }
    }
    /**
     * Any denial drops the saved session and opens a fresh camera. A full grant replays the stored
     * restoreSessionAction.
     */
    private val requestPermissionsToRestoreSession = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionMap ->
        if (permissionMap.values.contains(false)) {
            discardRestoreAction()
        } else {
            restoreSessionAction.invoke()
        }
    }

    /**
     * Injected lazily through Koin. It receives the activity both when a background export starts
     * and when an export succeeds.
     */
    private val exportResultHandler: ExportResultHandler by inject()
    /**
     * Decides in shouldGoToTrimmer whether imported gallery media should open in the trimmer.
     */
    private val navigationToTrimHandler: MediaNavigationProcessor by inject()

    /**
     * Assigned only in startEditorFlow, after a valid license. Lifecycle callbacks that may run
     * earlier check isInitialized before using it.
     */
    internal lateinit var viewModel: VideoCreationViewModel

    /**
     * Possible states of the screen: normal, video import, video export and draft export.
     */
    internal sealed class ViewState {
        object Normal : ViewState()
        /**
         * A progress of 0, the default, opens the import loading screen; any other value only
         * updates the progress of the dialog already shown.
         */
        data class ImportVideo(val progress: Int = 0) : ViewState()
        data class ExportVideo(val progress: Int = 0) : ViewState()
        object ExportDraft : ViewState()
    }

    /**
     * The observer runs on every assignment, including reassigning the same state. Normal hides
     * the blur and the loading dialog. Import and export states open their screen when progress is
     * 0 and otherwise publish the number; for example, ExportVideo(0) shows the export screen and
     * ExportVideo(40) publishes 40.
     */
    private var viewState: ViewState by Delegates.observable<ViewState>(ViewState.Normal) { _, _, newState ->
        when (newState) {
            is ViewState.Normal -> {
                binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(false)
                viewModel.loadingDialogProvider.hide(supportFragmentManager)
            }
            is ViewState.ImportVideo ->
                if (newState.progress == 0) showImportLoadingScreen()
                else viewModel.loadingDialogProvider.publishProgress(newState.progress)
            is ViewState.ExportVideo ->
                if (newState.progress == 0) showExportLoadingScreen()
                else viewModel.loadingDialogProvider.publishProgress(newState.progress)
            is ViewState.ExportDraft -> showExportDraftLoadingScreen()
        }
    }

    /**
     * Carries the gallery mode of the current import so the shared handlers know where the result
     * goes. importGalleryResources sets mode before observing, which the lateinit field needs.
     */
    private val videoImportProcessObserver = object : Observer<Event<VideoCreationViewModel.VideoImportProcess>> {
        lateinit var mode: OpenGalleryMode
        override fun onChanged(event: Event<VideoCreationViewModel.VideoImportProcess>) {
            // Content that has already been handled comes back as null and falls through to the
            // logging branch.
            when (val state = event.contentIfNotHandled) {
                is VideoCreationViewModel.VideoImportProcess.InProgress -> {
                    viewState = ViewState.ImportVideo(state.progress)
                }
                is VideoCreationViewModel.VideoImportProcess.Success -> {
                    viewState = ViewState.Normal
                    handleVideoRangeList(state.videoRangeList, mode)
                }
                is VideoCreationViewModel.VideoImportProcess.Failure -> {
                    viewState = ViewState.Normal
                    handleVideoCreationFailed(state, mode)
                }
                else -> Log.w(TAG, "Unhandled state - $state")
            }
        }
    }

    /**
     * Feedback depends on the failure. A cause shows a snackbar, with a dedicated message for
     * NoSpaceLeftException. With no cause and no cancellation, a retry dialog appears. A
     * cancellation without a cause shows nothing. The mode-specific cleanup below runs in every
     * case.
     */
    private fun handleVideoCreationFailed(failure: VideoCreationViewModel.VideoImportProcess.Failure, mode: OpenGalleryMode) {
        when {
            failure.cause != null -> {
                val error = when (failure.cause) {
                    is NoSpaceLeftException -> R.string.err_no_space_left
                    else -> R.string.err_video_creation
                }
                binding.videoCreationParentView.showSnackbar(error)
            }
            !failure.isCancelled -> showImportFailedConfirmationDialog(mode)
        }

        // Rolls back partial import state. NORMAL clears the movies held by the view model,
        // ADD_TO_TRIMMER drops the slideshows the trimmer last created, and other modes keep their
        // state.
        when (mode) {
            OpenGalleryMode.NORMAL -> {
                viewModel.clearMovies()
            }
            OpenGalleryMode.ADD_TO_TRIMMER -> {
                trimmerFragment?.clearLastCreatedSlideshows()
            }
            else -> {
                // NOP
            }
        }
    }

    /**
     * An empty list does nothing. In NORMAL mode the trimmer opens only when the navigation
     * processor accepts the media; otherwise this method opens nothing.
     */
    private fun handleVideoRangeList(
        videoRangeList: VideoRangeList,
        mode: OpenGalleryMode
    ) {
        if (videoRangeList.data.isNotEmpty()) {
            when (mode) {
                OpenGalleryMode.NORMAL -> {
                    if (shouldGoToTrimmer(videoRangeList.data)) {
                        showTrimmer(videoRangeList, viewModel.getRecentMusicTrack())
                    }
                }
                OpenGalleryMode.ADD_TO_TRIMMER -> {
                    trimmerFragment?.addFromGallery(videoRangeList.data)
                }
                // Auto cut started from the gallery is marked as not opened from the editor,
                // unlike onEditorOpenAutoCut.
                OpenGalleryMode.AUTOCUT -> {
                    supportFragmentManager.replaceFragment(
                        fragment = AutoCutFragment.newInstance(
                            videos = videoRangeList,
                            isOpenFromEditor = false
                        ),
                        tag = "AutoCut",
                        containerId = R.id.videoCreationFragmentContainer,
                        addToBackStack = true
                    )
                }
                else -> {
                    // NOP
                }
            }
        }
    }

    /**
     * The same observer instance is reused for every import, with its mode updated first. A retry
     * from the failure dialog therefore re-registers one observer and routes results by the latest
     * mode.
     */
    private fun importGalleryResources(videoSources: List<Uri>, mode: OpenGalleryMode) {
        viewModel.processSelectedResources(videoSources)

        viewModel.videoImportProcess.observe(this, videoImportProcessObserver.apply {
            this.mode = mode
        })
    }

    /**
     * Called once per startEditorFlow. A restored-session event carries its own entry point, and
     * that value, not the activity's entryPoint, is passed to onRestoreSession.
     */
    private fun observeData() {
        viewModel.exportResultData.observe(this, videoExportProcessObserver)
        viewModel.sessionManager.lastSessionData.observe(this) { event ->
            event?.contentIfNotHandled?.run {
                onRestoreSession(session, forceRestore, entryPoint)
            }
        }
    }

    /**
     * Runs only when none of the flow fragments exist, so a repeated onStart with the camera
     * already shown does not restore the session again. Any leftover permission info dialog is
     * removed in the same pass.
     */
    private fun onCameraPermissionsGranted() {
        if (cameraFragment == null &&
            editorFragment == null &&
            trimmerFragment == null &&
            currentFragment == null
        ) {
            // The outcome comes back through lastSessionData and is handled by onRestoreSession.
            viewModel.restoreSession(enableRecordingWithoutMask)
            supportFragmentManager.fragments.forEach {
                if (it is InfoAlertDialogFragment) {
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }
    }

    /**
     * A predefined draft is applied on the first call only. Without one, the drafts provider
     * either supplies a draft to apply directly or returns an intent for its own UI, in which case
     * the fragment container is revealed.
     */
    private fun onDraftsPermissionsGranted() {
        viewModel.clearThumbCollectorsCache()
        val draft = predefinedDraft
        if (draft != null) {
            if (!isPredefinedDraftAlreadySet) {
                viewModel.setCurrentDraft(draft, enableRecordingWithoutMask)
                isPredefinedDraftAlreadySet = true
            }
        } else {
            val draftsFeatureProvider = viewModel.draftsContentProvider
            when (val result = draftsFeatureProvider.requestContent(applicationContext, bundleOf())) {
                is ContentFeatureProvider.Result.RequestUi -> {
                    // The callback is a no-op. A draft picked in that UI returns through
                    // OnDraftResultHandler.handleCurrentDraftChanged.
                    draftsFeatureProvider.handleResult(
                        WeakReference(this),
                        result.intent,
                        { }
                    )
                    showFragmentContainer()
                }
                is ContentFeatureProvider.Result.Content -> {
                    val content = result.content
                    viewModel.setCurrentDraft(content, enableRecordingWithoutMask)
                }
                else -> {
                    Log.w(TAG, "Unhandled state - $result")
                }
            }
        }
    }

    /**
     * Nothing opens when the intent carried no videos.
     */
    private fun onEditorPermissionsGranted() {
        if (predefinedVideos.isNotEmpty()) {
            openEditorWithPredefinedVideos()
        }
    }

    /**
     * The container is revealed right after the gallery request, whether the provider opened UI or
     * returned content.
     */
    private fun onGalleryPermissionsGranted() {
        openGallery()
        showFragmentContainer()
    }

    /**
     * Any open camera is popped first. When rationale should be shown for every denied permission,
     * the dialog offers to ask again; otherwise it sends the user to app settings. Backing out of
     * either dialog ends the activity.
     */
    private fun onRequiredPermissionsDenied(permissions: Array<String>) {
        if (cameraFragment != null) {
            supportFragmentManager.popFragmentByTag("CameraFragment")
        }
        if (permissions.all { shouldShowRequestPermissionRationale(it) }) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getAlertMessageOnDeniedPermissions(),
                btnTitle = getString(R.string.permission_dialog_allow),
                onBtnClick = { requestRequiredPermissions() },
                onBack = { finish() },
            )
        } else {
            supportFragmentManager.showInfoAlertDialog(
                msg = getAlertMessageOnDeniedPermissions(),
                btnTitle = getString(R.string.permission_dialog_settings),
                onBtnClick = { startApplicationSettings() },
                onBack = { finish() },
            )
        }
    }

    /**
     * Routes to the opener for the entry point. CAMERA and PIP share the camera path, and any
     * other value does nothing.
     */
    private fun onRequiredPermissionsGranted() {
        when (entryPoint) {
            EntryPoint.CAMERA, EntryPoint.PIP -> onCameraPermissionsGranted()
            EntryPoint.DRAFTS -> onDraftsPermissionsGranted()
            EntryPoint.TRIMMER -> onTrimmerPermissionsGranted()
            EntryPoint.GALLERY -> onGalleryPermissionsGranted()
            EntryPoint.EDITOR -> onEditorPermissionsGranted()
            else -> { /* NOP */
            }
        }
    }

    /**
     * An empty session starts a new one with the launch audio track and opens the camera.
     * Otherwise the method works out which permissions the saved fragments need before replaying
     * them.
     */
    private fun onRestoreSession(session: Stack<SdkBaseFragment>, forceRestore: Boolean, entryPoint: EntryPoint) {
        if (session.empty()) {
            viewModel.clearCurrentSession(audioTrack)
            openCamera()
            return
        }

        // permissions required by the fragments of the restored session that are not granted yet
        val permissions = session.map { fragment ->
            when (fragment) {
                is CameraFragment -> getPermissionsForCamera().toList()
                else -> getPermissionsForStorage().toList()
            }
        }.flatten().distinct()

        // Only the permissions still missing are requested before replay; if none are missing,
        // replay can run at once.
        val notGrantedPermissions = permissions.filter { permission ->
            ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
        }

        // Fragments come off the Stack top first, and each replace goes on the back stack, so the
        // fragment at the bottom of the Stack ends up visible and back moves toward the one that
        // was on top. Types without a tag here are skipped. Popping empties the session, so a
        // second run replays nothing.
        restoreSessionAction = {
            var showFragmentContainer = false
            if (session.isNotEmpty() && entryPoint.isDrafts()) addDraftsToBackStackIfNeeded()
            while (session.isNotEmpty()) {
                val fragment = session.pop()
                val tag = when (fragment) {
                    is CameraFragment -> "CameraFragment"
                    is VideoTrimmerFragment -> "VideoTrimmerFragment".also { showFragmentContainer = true }
                    is EditorFragment -> "EditorFragment".also { showFragmentContainer = true }
                    else -> null
                } ?: continue
                supportFragmentManager.replaceFragment(
                    fragment = fragment,
                    tag = tag,
                    containerId = R.id.videoCreationFragmentContainer,
                    addToBackStack = true
                )
            }
            if (showFragmentContainer) {
                showFragmentContainer()
            }
            // Applies the queued replacements before the action returns.
            supportFragmentManager.executePendingTransactions()
        }
        // The restore-permission launcher runs restoreSessionAction on a full grant and discards
        // the session otherwise.
        val doIfNeedPermissions: () -> Unit = {
            requestPermissionsToRestoreSession.launch(notGrantedPermissions.toTypedArray())
        }
        // Picks the action for the positive button of the restore dialog: replay now when nothing
        // is missing, or ask for permissions first.
        val restorer = if (notGrantedPermissions.isEmpty()) restoreSessionAction else doIfNeedPermissions

        // A forced restore skips both the confirmation dialog and the permission request and
        // replays at once.
        if (forceRestore) {
            restoreSessionAction()
        } else {
            // Cancelling or dismissing the dialog has the same effect as a denial: the session is
            // discarded and a new camera opens.
            showConfirmationDialogInternal(
                type = DraftAlertType.RESTORE,
                onAction = restorer,
                onCancel = { discardRestoreAction() },
                onDismiss = { discardRestoreAction() }
            )
        }
    }

    /**
     * Starts a new session in the view model, then opens the camera on it.
     */
    private fun discardRestoreAction() {
        viewModel.discardLastSessionAndCreateNew()
        openCamera()
    }

    private fun onTrimmerPermissionsGranted() {
        if (predefinedVideos.isNotEmpty()) {
            openTrimmerWithPredefinedVideos()
        }
    }

    private fun onVideoEditorOpened() {
        InternalSdkAnalytics.report(FlowInternalAnalyticsEvent.VideoEditorOpened(entryPoint))
    }

    /**
     * Sets the launch audio track as active before building the camera, so the new session starts
     * with it.
     */
    private fun openCamera() {
        viewModel.setActiveAudioTrack(audioTrack)

        val cameraFragment = CameraFragment.newInstance(
            audioTrackData = audioTrack,
            pictureInPictureConfig = pictureInPictureConfig,
            sessionType = CameraSessionType.NEW_SESSION,
            extras = bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask)
        )
        supportFragmentManager.replaceFragment(
            fragment = cameraFragment,
            tag = "CameraFragment",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
        // Commits synchronously so cameraFragment and the current-fragment checks see the
        // camera right away.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * The guard stops a repeated onStart from stacking a second editor. If preparing the
     * predefined videos yields no records, nothing opens and the container stays hidden.
     */
    private fun openEditorWithPredefinedVideos() {
        if (editorFragment != null) return

        val videoRecords = viewModel.preparePredefinedRecords(predefinedVideos, entryPoint)
        if (videoRecords.isNotEmpty()) {
            // The session is saved before the editor opens, so a later restore can rebuild it.
            viewModel.saveEditorSession(videoRecords)
            val videos = VideoRangeList(videoRecords)

            val editorArgs = EditorArgs(
                videoRanges = videos,
                pipApplied = videos.containsPipVideo(),
                enableRecordingWithoutMask = enableRecordingWithoutMask,
            )
            showEditor(editorArgs)
            showFragmentContainer()
        }
    }

    /**
     * Both provider paths end in handleGalleryResult with NORMAL mode. A null list becomes empty,
     * which that handler treats as a back press.
     */
    private fun openGallery() {
        viewModel.prepareBeforeOpeningOfGallery()
        when (val result = viewModel.requestMediaContent(this)) {
            is ContentFeatureProvider.Result.RequestUi -> {
                viewModel.handleMediaData(
                    WeakReference(this),
                    result.intent,
                    { handleGalleryResult(OpenGalleryMode.NORMAL, it ?: emptyList()) }
                )
            }
            is ContentFeatureProvider.Result.Content -> {
                handleGalleryResult(OpenGalleryMode.NORMAL, result.content ?: emptyList())
            }
            else -> {
                Log.d("VEFragmentsFlow", "FeatureProvider result is NULL")
            }
        }
    }

    /**
     * Same guard and empty-result behaviour as the editor opener, but the records go to the
     * trimmer with the launch audio track.
     */
    private fun openTrimmerWithPredefinedVideos() {
        if (trimmerFragment != null) {
            return
        }

        val videoRecords = viewModel.preparePredefinedRecords(predefinedVideos, entryPoint)
        if (videoRecords.isNotEmpty()) {
            showTrimmer(VideoRangeList(videoRecords), audioTrack)
            showFragmentContainer()
        }
    }

    /**
     * Only the permissions the export needs on this device are collected. Background export on API
     * 33 or later needs POST_NOTIFICATIONS, and publishing below API 29 needs
     * WRITE_EXTERNAL_STORAGE. On API 28 with both options, only the storage permission is
     * requested; with an empty list, export starts directly.
     */
    private fun prepareExport() {
        val permissions = mutableListOf<String>()
        if (viewModel.provideExportInBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        if (viewModel.shouldPublishVideo) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        permissions.toTypedArray().run {
            if (isNotEmpty()) {
                requestExportPermissions.launch(this)
            } else {
                startExport()
            }
        }
    }

    private fun requestCameraPermissions() {
        requestCameraPermissions.launch(getPermissionsForCamera())
    }

    private fun requestGalleryPermissions() {
        requestGalleryPermissions.launch(getPermissionsForStorage())
    }

    /**
     * Reads requiredPermissions at call time, so for drafts the set depends on viewModel.hasDrafts
     * at that moment.
     */
    private fun requestRequiredPermissions() {
        requestRequiredPermissions.launch(requiredPermissions)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        themeId = intent.extras?.getBundle(EXTRA_BUNDLE)?.getInt(EXTRA_THEME) ?: 0
        if (themeId != 0) setTheme(themeId)
        super.onCreate(savedInstanceState)

        binding = ActivityVideoCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without Video Editor support in the license the activity ends at once, before any view
        // model exists.
        if (!VideoEditorLicenceUtils.supportsVeSdk) {
            Log.w(TAG, "Your license does not support Video Editor SDK")
            finish()
        } else {
            // The license check suspends, so the flow starts inside lifecycleScope. Until it
            // finishes, viewModel stays uninitialized and onStart, onStop and onDestroy skip their
            // view model work.
            lifecycleScope.launch {
                val isLicenseValid = FenriroLicenseManager.isLicenseValid()
                if (!isLicenseValid) {
                    showRevokedLicenseState()
                } else {
                    startEditorFlow(savedInstanceState)
                }
            }
        }
    }

    /**
     * Runs only with a valid license. After this method, viewModel, the observers and
     * isStateRestored are set, and the next onStart opens the flow.
     */
    private fun startEditorFlow(savedInstanceState: Bundle?) {
        viewModel = getViewModel()
        viewModel.onCreate(intent.extras?.getBundle(EXTRA_BUNDLE) ?: Bundle())

        makeSystemWindowsTransparent()
        // A PIP launch that the view model cannot support shows a snackbar and finishes.
        verifyProtectedFeatures(
            onAction = { finish() }
        )

        // Fragments restored by the FragmentManager are dropped when the required permissions are
        // missing, so the permission flow in onStart starts from an empty container.
        if (!permissionsGranted(requiredPermissions)) {
            supportFragmentManager.removeAllFragmentsImmediate()
        }
        viewModel.refreshExportFlow()
        observeData()
        onVideoEditorOpened()

        // Set last. onStart reads it to choose between only revealing restored fragments and
        // opening the flow from scratch.
        isStateRestored = (savedInstanceState != null)
    }

    /**
     * Only PIP launches with a non-empty picture-in-picture video are checked; every other entry
     * point passes without effect.
     */
    private fun verifyProtectedFeatures(onAction: () -> Unit) {
        if (entryPoint == EntryPoint.PIP) {
            val hasPipVideo = pictureInPictureConfig?.video?.isNotNullOrEmpty() == true
            if (hasPipVideo && !viewModel.supportsPip) {
                binding.videoCreationParentView.showSnackbar(R.string.pip_not_supported)
                onAction()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        // not initialized if the editor flow has not been started
        if (::viewModel.isInitialized) {
            viewModel.resetEffectRepository()
        }
    }

    /**
     * Checks in order: editor support, then granted permissions, then rationale, then a fresh
     * request. Pending tasks run after that, and only once the view model exists.
     */
    override fun onStart() {
        super.onStart()
        if (::viewModel.isInitialized) {
            when {
                !viewModel.supportsEditor() -> showSdkNotSupportedDialog()
                permissionsGranted(requiredPermissions) -> {
                    if (isStateRestored) {
                        showFragmentContainer()
                    } else {
                        onRequiredPermissionsGranted()
                    }
                }
                shouldShowRequestPermissionsRationale(requiredPermissions) -> {
                    supportFragmentManager.showInfoAlertDialog(
                        msg = getAlertMessageOnDeniedPermissions(),
                        btnTitle = getString(R.string.permission_dialog_allow),
                        onBtnClick = { requestRequiredPermissions() },
                        onBack = { finish() },
                    )
                }
                else -> {
                    requestRequiredPermissions()
                }
            }
            // push and pop both act on the head of the Deque, so tasks queued while state was
            // saved run in reverse order of queueing.
            while (pendingOnStartTasks.isNotEmpty()) {
                pendingOnStartTasks.pop().invoke()
            }
        }
    }

    /**
     * The passed animations are ignored, and every transition uses slide_down and slide_up
     * instead.
     */
    @Suppress("DEPRECATION")
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(R.anim.slide_down, R.anim.slide_up)
    }

    private fun showAddStickers() {
        EditorStickersDialog.newInstance().show(supportFragmentManager, "EditorStickersDialog")
    }

    /**
     * A thin wrapper that passes the callbacks to the view model's dialog provider. The back
     * action is wired to onDismiss, and outside-touch cancel is off by default.
     */
    private fun showConfirmationDialogInternal(
        type: AlertType,
        isCancelable: Boolean = false,
        onAction: () -> Unit = {},
        onCancel: () -> Unit = {},
        onDismiss: () -> Unit = {},
    ) {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(this),
            fragmentManager = supportFragmentManager,
            alertType = type,
            isCanceledOnTouchOutside = isCancelable,
            doOnPositive = onAction,
            doOnNegative = onCancel,
            doOnBack = onDismiss,
        )
    }

    /**
     * The positive action restarts export with the export parameters the view model already holds.
     */
    private fun showExportInterruptedConfirmationDialog() {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(this),
            fragmentManager = supportFragmentManager,
            alertType = EditorAlertType.EXPORT_INTERRUPTED,
            doOnPositive = { startExport() },
        )
    }

    /**
     * Cancelling asks the view model to stop with CANCEL. The resulting Stopped result reaches
     * videoExportProcessObserver, which returns the state to Normal.
     */
    private fun showExportLoadingScreen() {
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        viewModel.loadingDialogProvider.show(
            fragmentManager = supportFragmentManager,
            loadingType = LoadingType.EXPORT,
            doOnCancel = {
                viewModel.stopExport(ExportStopReason.CANCEL)
            },
        )
    }

    /**
     * Draft export offers no cancel action, so the dialog stays until viewState changes.
     */
    private fun showExportDraftLoadingScreen() {
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        viewModel.loadingDialogProvider.show(
            fragmentManager = supportFragmentManager,
            loadingType = LoadingType.EXPORT_DRAFT,
        )
    }

    private fun showExtendedCoverImage() {
        val fragment = ExtendedCoverImageFragment.newInstance(enableRecordingWithoutMask)
        supportFragmentManager.replaceFragment(
            fragment = fragment,
            tag = "ExtendedCoverImageFragm",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * The progress bar is hidden together, so the container never shows under the spinner.
     */
    private fun showFragmentContainer() {
        showProgressBar(visible = false)
        binding.videoCreationFragmentContainer.visibility = View.VISIBLE
    }

    /**
     * Retry re-imports viewModel.videoImportSources with the mode of the failed import.
     */
    private fun showImportFailedConfirmationDialog(mode: OpenGalleryMode) {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(this),
            fragmentManager = supportFragmentManager,
            alertType = EditorAlertType.IMPORT_FAILED,
            doOnPositive = {
                importGalleryResources(viewModel.videoImportSources, mode)
            },
        )
    }

    /**
     * Cancelling also detaches the import observer, so later events from the cancelled import are
     * not handled; the next importGalleryResources attaches it again.
     */
    private fun showImportLoadingScreen() {
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        viewModel.loadingDialogProvider.show(
            fragmentManager = supportFragmentManager,
            loadingType = LoadingType.IMPORT,
            doOnCancel = {
                viewModel.cancelVideoImportProcess(showMessage = true)
                viewModel.videoImportProcess.removeObserver(videoImportProcessObserver)
            },
        )
    }

    /**
     * A null effect opens the screen to create a new interaction, while an existing effect passes
     * its uuid for editing.
     */
    private fun showInteractionOnVideo(effect: ObjectEffect.InteractionEffect? = null) {
        val fragment = InteractionOnVideoFragment.newInstance(effect?.uuid)
        supportFragmentManager.addFragment(
            fragment = fragment,
            tag = "InteractionOnVideoFragment",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    private fun showProgressBar(visible: Boolean) {
        binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the revoked-license view instead of starting the flow. Its button only ends the
     * activity.
     */
    private fun showRevokedLicenseState() {
        binding.revokedLicenseParentView.root.visibility = View.VISIBLE
        binding.revokedLicenseParentView.revokedLicenseButton.handleOneActionPerInterval(actionHandler) {
            finish()
        }
    }

    /**
     * Both the button and back end the activity, because the flow cannot continue when the editor
     * is unsupported.
     */
    private fun showSdkNotSupportedDialog() {
        supportFragmentManager.showInfoAlertDialog(
            msg = getString(R.string.not_supported_dialog_description),
            btnTitle = getString(R.string.not_supported_dialog_close),
            onBtnClick = { finish() },
            onBack = { finish() }
        )
    }

    private fun showTextOnMask() {
        val fragment = TextOnMaskFragment.newInstance()
        supportFragmentManager.addFragment(
            fragment = fragment,
            tag = "TextOnMaskFragment",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * previousEffect is set before the fragment is added, so it is in place when the fragment
     * starts. A null value means a new text.
     */
    private fun showTextOnVideo(effect: ObjectEffect.TextEffect?) {
        val fragment = TextOnVideoFragment.newInstance().apply {
            previousEffect = effect
        }
        supportFragmentManager.addFragment(
            fragment = fragment,
            tag = "TextOnVideoFragment",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * Used by the gallery, camera, editor and predefined-video paths. Aspect settings come only
     * from the editor.
     */
    private fun showTrimmer(
        videoData: VideoRangeList,
        audioTrackData: TrackData? = null,
        aspect: AspectSettings? = null,
    ) {
        val videoTrimmerFragment = VideoTrimmerFragment.newInstance(
            videoData,
            audioTrackData,
            false,
            aspect,
            enableRecordingWithoutMask
        )
        supportFragmentManager.replaceFragment(
            videoTrimmerFragment,
            "VideoTrimmerFragment",
            R.id.videoCreationFragmentContainer,
            true,
            true
        )
    }

    /**
     * In drafts mode the whole back stack is cleared and the drafts UI is requested again before
     * the editor is added, so the editor sits directly above the drafts entry.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun showEditor(args: EditorArgs) {
        val fragment = EditorFragment.newInstance(args)
        if (viewModel.isDraftsMode()) {
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            addDraftsToBackStackIfNeeded()
        }
        supportFragmentManager.replaceFragment(
            fragment = fragment,
            tag = "EditorFragment",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * An empty selection in NORMAL or AUTOCUT mode acts as back. ADD_TO_TRIMMER and
     * FEATURE_BACKGROUND instead adjust the back stack or the camera.
     */
    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) {
        when (mode) {
            OpenGalleryMode.NORMAL -> {
                if (uris.isNotEmpty()) {
                    importGalleryResources(uris, mode)
                } else {
                    onBackPressed()
                }
            }
            OpenGalleryMode.ADD_TO_TRIMMER -> {
                when {
                    uris.isNotEmpty() -> {
                        importGalleryResources(uris, mode)
                    }
                    currentFragment !is VideoTrimmerFragment -> {
                        // nothing selected, remove the current fragment from backstack
                        currentFragment?.tag?.run {
                            supportFragmentManager.popFragmentByTag(this)
                        }
                    }
                    else -> {
                        // nothing selected, keep present state
                    }
                }
            }
            OpenGalleryMode.AUTOCUT -> {
                if (uris.isNotEmpty()) {
                    importGalleryResources(uris, mode)
                } else {
                    onBackPressed()
                }
            }
            // Any fragment above the camera is popped first. Only the first selected uri is
            // applied as the camera background.
            OpenGalleryMode.FEATURE_BACKGROUND -> {
                if (currentFragment !is CameraFragment) {
                    // remove the current fragment from backstack to return to the camera
                    currentFragment?.tag?.run {
                        supportFragmentManager.popFragmentByTag(this)
                    }
                }
                if (uris.isNotEmpty()) {
                    cameraFragment?.setResourceForBackground(uris.first())
                }
            }
            else -> {
                // NOP
            }
        }
    }

    /**
     * Clears the back stack and shows the progress bar while the view model loads the selected
     * draft.
     */
    override fun handleCurrentDraftChanged(selectedDraft: Draft) {
        showProgressBar(true)
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        viewModel.setCurrentDraft(selectedDraft, enableRecordingWithoutMask)
    }

    /**
     * Effect editors supply their own fragment and tag, and the tag is used for later back-stack
     * lookups.
     */
    override fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String) {
        supportFragmentManager.replaceFragment(
            fragment = fragment,
            tag = tag,
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * Text and sticker effects open their editors. Interaction effects and any other type do
     * nothing here.
     */
    override fun handleAddObjectEffect(type: KClass<out ObjectEffect>, effect: ObjectEffect?) {
        when (type) {
            ObjectEffect.TextEffect::class -> {
                showTextOnVideo(effect as? ObjectEffect.TextEffect)
            }
            ObjectEffect.StickerEffect::class -> {
                showAddStickers()
            }
            ObjectEffect.InteractionEffect::class -> {
                // NOP
            }
        }
    }

    /**
     * With background export, the result handler is invoked at once with only the activity.
     * Foreground results arrive later through videoExportProcessObserver.
     */
    private fun startExport() {
        viewModel.exportData(additionalExportData)
        if (viewModel.provideExportInBackground) {
            exportResultHandler.doAction(this)
        }
    }

    /**
     * The last result seen by the export observer. It is compared with the next one so
     * onExportStarted fires once per export.
     */
    private var exportResult: ExportResult = ExportResult.Inactive

    /**
     * previousState is captured before viewState changes, so stop and finish callbacks run only
     * for an export this screen showed as running. For example, Inactive then Progress(10) sets
     * ExportVideo(10) and calls onExportStarted; a following Progress(20) only publishes 20.
     */
    private val videoExportProcessObserver = Observer<ExportResult> { exportResult ->
        val currentFragment = currentFragment as? OnExportHandler
        val previousState = viewState
        val onExportStopped = {
            if (previousState is ViewState.ExportVideo) {
                currentFragment?.onExportStopped(false)
            }
        }
        when (exportResult) {
            is ExportResult.Progress -> {
                viewState = ViewState.ExportVideo(exportResult.percentage)
                if (this.exportResult !is ExportResult.Progress) {
                    currentFragment?.onExportStarted()
                }
            }
            is ExportResult.Success -> {
                Log.d(
                    TAG,
                    "Exported links " +
                        exportResult.additionalExportData.getBundle("export_output")
                            ?.getParcelableArray("links")
                            ?.toList()
                )
                viewState = ViewState.Normal
                // The handler gets every success, even one that arrives while the state was not
                // ExportVideo; the finish-or-continue choice below applies only after a visible
                // export.
                exportResultHandler.doAction(this@VideoCreationActivity, exportResult)
                if (previousState is ViewState.ExportVideo) {
                    if (viewModel.forceFinishAfterExport(exportResult)) {
                        Log.d(TAG, "Export completed successfully - finish")
                        finish()
                    } else {
                        Log.d(TAG, "Export completed successfully - proceed editing")
                        currentFragment?.onExportFinished()
                    }
                }
            }
            is ExportResult.Error -> {
                viewState = ViewState.Normal
                binding.videoCreationParentView.showSnackbar(exportResult.type.messageResId)
                onExportStopped()
            }
            is ExportResult.Stopped -> {
                viewState = ViewState.Normal
                onExportStopped()
                // Only an INTERRUPT stop offers a restart; a CANCEL stop just returns to Normal.
                if (exportResult.reason == ExportStopReason.INTERRUPT) {
                    showExportInterruptedConfirmationDialog()
                }
            }
            is ExportResult.Inactive -> {
                viewState = ViewState.Normal
                onExportStopped()
            }
        }
        // Updated last so the Progress branch compared against the earlier result.
        this.exportResult = exportResult
    }

    /**
     * Converts the records to media through the view model and lets the injected processor decide
     * whether the trimmer opens.
     */
    private fun shouldGoToTrimmer(listOfVideoRecords: List<VideoRecordRange>) =
        navigationToTrimHandler.process(this@VideoCreationActivity, viewModel.getListOfMedias(listOfVideoRecords))

    /**
     * Does nothing when the activity was launched with a specific draft. Otherwise it requests the
     * drafts UI from the provider, and a Content result is ignored here.
     */
    internal fun addDraftsToBackStackIfNeeded() {
        if (predefinedDraft == null) {
            val draftsFeatureProvider = viewModel.draftsContentProvider
            val result = draftsFeatureProvider.requestContent(this, bundleOf())
            if (result is ContentFeatureProvider.Result.RequestUi) {
                draftsFeatureProvider.handleResult(
                    WeakReference(this),
                    result.intent,
                    { }
                )
            }
        }
    }

    /**
     * Picks the text of the required-permission dialogs from the entry point. CAMERA and PIP share
     * the camera message.
     */
    private fun getAlertMessageOnDeniedPermissions() = when (entryPoint) {
        EntryPoint.CAMERA, EntryPoint.PIP -> {
            getString(R.string.permission_camera_description_message)
        }
        EntryPoint.DRAFTS -> {
            getString(R.string.permission_drafts_description_message)
        }
        EntryPoint.TRIMMER -> {
            getString(R.string.permission_trimmer_description_message)
        }
        EntryPoint.GALLERY -> {
            getString(R.string.permission_gallery_description_message)
        }
        EntryPoint.EDITOR -> {
            getString(R.string.permission_editor_description_message)
        }
    }

    /**
     * Recomputed on every access. Drafts need storage only when the view model reports drafts, and
     * return an empty array otherwise. It reads viewModel, so it can be used only after
     * startEditorFlow.
     */
    private val requiredPermissions: Array<String>
        get() = when (entryPoint) {
            EntryPoint.CAMERA, EntryPoint.PIP -> {
                getPermissionsForCamera()
            }
            EntryPoint.DRAFTS -> {
                if (viewModel.hasDrafts) {
                    getPermissionsForStorage()
                } else {
                    emptyArray()
                }
            }
            else -> {
                getPermissionsForStorage()
            }
        }

    /**
     * Treated as back, so the block during import or export also applies here.
     */
    override fun onCoverCancel() {
        onBackPressed()
    }

    /**
     * The cover is stored only when export parameters exist; export is prepared either way.
     */
    override fun onCoverNext(coverUri: Uri) {
        viewModel.exportParamsHolder.exportTaskParams?.coverUri = coverUri
        prepareExport()
    }

    /**
     * The flag is added or cleared on the activity window, so it stays in effect across fragment
     * changes until the camera clears it.
     */
    override fun cameraKeepScreenOn(keep: Boolean) {
        if (keep) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onCameraOpening(isOpening: Boolean) {
        showProgressBar(isOpening)
    }

    override fun onCameraOpenTextOnMask() {
        showTextOnMask()
    }

    /**
     * Shows rationale when the system asks for it and otherwise requests directly. Results go to
     * requestCameraPermissions.
     */
    override fun onCameraPermissionsRequest() {
        if (shouldShowRequestPermissionsRationale(getPermissionsForCamera())) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getString(R.string.permission_camera_description_message),
                btnTitle = getString(R.string.permission_dialog_allow),
                onBtnClick = { requestCameraPermissions() }
            )
        } else {
            requestCameraPermissions()
        }
    }

    /**
     * The session is saved and the camera track added to music effects before the editor is built
     * from the recorded clips.
     */
    override fun onCameraOpenEditor(
        videos: List<VideoDetails>,
        data: TrackData?,
    ) {
        val videoRecords = videos.map { record -> record.toVideoRecordRange() }

        viewModel.saveEditorSession(videoRecords)
        viewModel.addCameraTrackToMusicEffects(videos, data)
        val videoData = VideoRangeList(videoRecords)

        val editorArgs = EditorArgs(
            videoRanges = videoData,
            pipApplied = videoData.containsPipVideo(),
            enableRecordingWithoutMask = enableRecordingWithoutMask,
        )
        showEditor(editorArgs)
    }

    override fun onCameraOpenTrimmer(
        videos: List<VideoDetails>,
        data: TrackData?,
    ) {
        // Clips that are already VideoRecordRange are kept as they are; others are converted.
        val videoRecords = videos.map { record -> (record as? VideoRecordRange) ?: record.toVideoRecordRange() }
        showTrimmer(VideoRangeList(videoRecords), data)
    }

    override fun onCameraOverlayReady() {
        showFragmentContainer()
    }

    override fun onEditorBack() {
        onBackPressed()
    }

    override fun onEditorAddInteractionOnVideo() {
        showInteractionOnVideo()
    }

    override fun onEditorOpenTrimmer(
        videoRanges: VideoRangeList,
        audioTrackData: TrackData?,
        aspectSettings: AspectSettings?,
    ) {
        showTrimmer(videoRanges, audioTrackData, aspectSettings)
    }

    /**
     * The music editor is launched into the same fragment container through the view model's
     * launcher.
     */
    override fun onEditorHandleMusic(videoRanges: VideoRangeList) {
        viewModel.musicEditorLauncher.launchMusicEditor(
            R.id.videoCreationFragmentContainer,
            WeakReference(this),
            videoRanges,
        )
    }

    override fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect) {
        showInteractionOnVideo(effect)
    }

    /**
     * Draft mode starts a new session and notifies the result handler. Otherwise the cover
     * provider chooses between direct export and the cover screen. Separately, a non-null draft is
     * exported in either mode.
     */
    override fun onEditorNext(isDraftMode: Boolean, draft: Draft?) {
        if (isDraftMode) {
            viewModel.discardLastSessionAndCreateNew()
            exportResultHandler.doAction(this)
        } else {
            when (viewModel.coverProvider) {
                CoverProvider.NONE -> prepareExport()
                CoverProvider.EXTENDED -> showExtendedCoverImage()
                else -> {
                    // NOP
                }
            }
        }

        if (draft != null) {
            viewModel.exportDraft(
                activity = this,
                draft = draft,
            )
        }
    }

    override fun onEditorOpenInteractions() {
        EditorInteractionsDialog.newInstance().show(supportFragmentManager, "EditorInteractionsDialog")
    }

    override fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect?) {
        val fragment = BlurEffectEditorFragment.newInstance(
            videoRanges,
            effect?.uuid
        )
        supportFragmentManager.replaceFragment(
            fragment = fragment,
            tag = "BlurEditorFragment",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * Marked as opened from the editor, unlike the gallery path in handleVideoRangeList.
     */
    override fun onEditorOpenAutoCut(videoRanges: VideoRangeList) {
        supportFragmentManager.replaceFragment(
            fragment = AutoCutFragment.newInstance(
                videos = videoRanges,
                isOpenFromEditor = true
            ),
            tag = "AutoCut",
            containerId = R.id.videoCreationFragmentContainer,
            addToBackStack = true
        )
    }

    /**
     * When auto cut is the previous fragment, it is popped by tag together with what lies above
     * it; otherwise only the top back-stack entry is removed.
     */
    override fun onEditorWithAutoCutAppliedBack() {
        if ((previousFragment as? AutoCutFragment) != null) {
            supportFragmentManager.popFragmentByTag("AutoCut")
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onTrimmerBack() {
        onBackPressed()
    }

    /**
     * Back does nothing while any import or export state is active. After a pop that leaves the
     * back stack empty, the activity ends instead of showing an empty container.
     */
    override fun onBackPressed() {
        // Block back navigation while video import or export is in progress
        if (viewState == ViewState.Normal) {
            super.onBackPressed()
            if (supportFragmentManager.backStackEntryCount == 0) {
                // finish flow if we cannot go back
                finish()
            }
        }
    }

    /**
     * The trimmed camera track is added to music effects before the editor opens with the trimmed
     * ranges.
     */
    override fun onTrimmerOpenEditor(
        videoRanges: List<VideoRecordRange>,
        audioTrackData: TrackData?,
    ) {
        viewModel.addTrimmedCameraTrackToMusicEffects(videoRanges, audioTrackData)
        val videoRangeList = VideoRangeList(videoRanges)
        val editorArgs = EditorArgs(
            videoRanges = videoRangeList,
            pipApplied = videoRangeList.containsPipVideo(),
            enableRecordingWithoutMask = enableRecordingWithoutMask,
        )
        showEditor(editorArgs)
    }

    /**
     * Removes the fragment that sits above the ready trimmer. When state is already saved,
     * fragment transactions would throw, so the pop is deferred to pendingOnStartTasks and the tag
     * is captured now.
     */
    override fun onTrimmerReady() {

        if (currentFragment !is VideoTrimmerFragment) {
            currentFragment?.tag?.run {
                if (!supportFragmentManager.isStateSaved) {
                    supportFragmentManager.popFragmentByTag(this)
                } else {
                    // the state is already saved, remove the fragment in onStart
                    pendingOnStartTasks.push {
                        supportFragmentManager.popFragmentByTag(this)
                    }
                }
            }
        }
    }

    /**
     * Like the trimmer path, but no music track is added.
     */
    override fun onAutoCutOpenEditor(videoRanges: List<VideoRecordRange>) {
        val videoRangeList = VideoRangeList(videoRanges)
        val editorArgs = EditorArgs(
            videoRanges = videoRangeList,
            pipApplied = videoRangeList.containsPipVideo(),
            enableRecordingWithoutMask = enableRecordingWithoutMask,
        )
        showEditor(editorArgs)
    }

    /**
     * Forwards to the first attached fragment that handles text effects. The activity is not in
     * the fragment list, so there is no loop, and with no such fragment the event is dropped.
     */
    override fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        scale: Float,
    ) {
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>()
            .firstOrNull()?.onTextEditorEffectAdded(bitmap, appearanceParams, scale)
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>()
            .firstOrNull()?.onTextEditorEffectChanged(effect)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>()
            .firstOrNull()?.onTextEditorEffectRemoved(effect)
    }

    /**
     * Resets the fragment below the text editor, if it is an SdkBaseFragment.
     */
    override fun onTextEditorDone() {
        (previousFragment as? SdkBaseFragment)?.resetState()
    }

    /**
     * Same flow as the camera request, but with storage permissions and the gallery launcher.
     */
    override fun onGalleryPermissionsRequest() {
        if (shouldShowRequestPermissionsRationale(getPermissionsForStorage())) {
            supportFragmentManager.showInfoAlertDialog(
                msg = getString(R.string.permission_gallery_description_message),
                btnTitle = getString(R.string.permission_dialog_allow),
                onBtnClick = { requestGalleryPermissions() }
            )
        } else {
            requestGalleryPermissions()
        }
    }

    /**
     * Forwarded like the text events, to the first fragment that handles stickers.
     */
    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        supportFragmentManager.fragments.filterIsInstance<OnStickerEffectChangeHandler>()
            .firstOrNull()?.onStickerEffectAdded(params)
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        if (::viewModel.isInitialized) {
            // Passes the current viewState to the view model before the activity stops.
            viewModel.onStop(viewState)
        }
        super.onStop()
    }
    /**
     * Filled by onTrimmerReady while fragment state is saved and emptied by onStart once
     * transactions are allowed again.
     */
    private val pendingOnStartTasks: Deque<() -> Unit> = LinkedList()
}
