/*
 * Lets the user pick a video cover, either a frame chosen on a thumbnail picker or a photo from
 * the gallery, and hands the result to a host callback. It talks to a CoverImageViewModel got
 * through sharedViewModel, so its state is shared with the host activity rather than owned by this
 * fragment. Picker moves go into the view model, and the view model's thumbnails, chosen photo and
 * playback errors come back as observed LiveData and Flow. Done starts cover creation and watches
 * its state events. The surface holder is set up on each resume and released when the view is
 * destroyed or an export begins.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsForStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.databinding.FragmentExtendedCoverImageBinding
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class ExtendedCoverImageFragment : SdkBaseFragment(), OnExportHandler,
    GalleryPermissionRequestConsumer {

    override val layoutId: Int = R.layout.fragment_extended_cover_image
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.extendedCoverImageParentView)

    private var _binding: FragmentExtendedCoverImageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val coverViewModel: CoverImageViewModel by sharedViewModel()

    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    /**
     * Built once, so every Done press and the removeObserver call in handleBackPressed use the
     * same instance; LiveData does not add a second copy of an observer already registered for the
     * same owner.
     */
    private val coverImageObserver: Observer<Event<CoverDataState>> by lazy(LazyThreadSafetyMode.NONE) {
        Observer<Event<CoverDataState>> { coverStateEvent ->
            when (val state: CoverDataState? = coverStateEvent.contentIfNotHandled) {
                is CoverDataState.Success -> {
                    showProgress(false)
                    // If no callback was found in onAttach, the finished cover uri is simply
                    // dropped.
                    actionCallback?.onCoverNext(state.uri)
                }
                is CoverDataState.Progress -> {
                    showProgress(true)
                }
                is CoverDataState.Stopped -> {
                    showProgress(false)
                }
                is CoverDataState.Failed -> {
                    showProgress(false)
                    binding.extendedCoverImageParentView.showSnackbar(R.string.err_cover_image)
                }
                // A null content changes nothing on screen and only logs a warning.
                null -> {
                    //its intentional null check
                    Log.w(TAG, "Unhandled state - null")
                }
            }
        }
    }

    /**
     * Set in onAttach; stays null when neither the parent fragment nor the host context implements
     * the interface.
     */
    private var actionCallback: CoverActionCallback? = null

    /**
     * Registered while the field is initialised, which is before the fragment is created, as the
     * Activity Result API requires; a cancelled pick returns a null uri, which is ignored.
     */
    private val choosePhotoFromGallery =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let { onGalleryPhotoChosen(it) }
        }

    private val onBackCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When handleBackPressed does not consume the press, this callback disables itself
                // first so the re-dispatched press reaches the next handler instead of looping
                // back here; it stays disabled afterwards.
                if (!handleBackPressed()) {
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        }

    private val thumbnailPickerActionCallback = object : ThumbnailPickerView.ActionCallback {
        override fun onLoadThumbs(count: Int) {
            // The picker reports how many thumbnails it can show and the chosen frame position;
            // the view model answers through the thumbnail data observed in observeData.
            coverViewModel.setThumbParams(count)
        }

        override fun onPositionChanged(position: Long) {
            coverViewModel.setVideoPosition(position)
        }
    }

    private val enableRecordingWithoutMask by lazy(LazyThreadSafetyMode.NONE) {
        // Defaults to true when the key is missing; requireArguments throws if no bundle was set,
        // which newInstance always provides.
        requireArguments().getBoolean(ENABLE_RECORDING_WITHOUT_MASK, true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Lookup order is parent fragment first, then the host context, so a nested fragment's
        // parent wins over the activity.
        actionCallback = if (parentFragment is CoverActionCallback) {
            parentFragment as CoverActionCallback
        } else if (getContext() is CoverActionCallback) {
            getContext() as CoverActionCallback
        } else if (getContext() == null) {
            Log.wtf(this::class.java.simpleName, "Fragment not attached to host")
            null
        } else {
            Log.wtf(
                this::class.java.simpleName,
                "Can not get ${CoverActionCallback::class.java.simpleName} callback"
            )
            null
        }

        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            onBackCallback
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExtendedCoverImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before _binding is cleared, because the holder is reached through the binding.
        coverViewModel.releaseResources(binding.extendedCoverImageSurfaceView.holder)
        _binding = null
    }

    private fun initViews() {
        val handler = coverViewModel.actionHandler
        // The gallery option needs both the editor config flag and the launch argument; for
        // example, a config that allows it with an argument of false still hides the button.
        val addPhotoFromGallery = coverViewModel.editorConfig.supportsGalleryOnCover &&
                enableRecordingWithoutMask
        binding.run {
            extendedCoverImageDoneButton.handleOneActionPerInterval(handler) {
                // Disabled right away to block repeat presses; showProgress(false) or an export
                // callback turns it back on.
                extendedCoverImageDoneButton.isEnabled = false
                coverViewModel.takeCover()
                //create only one Observer
                coverViewModel.getVideoCoverData().observe(
                    viewLifecycleOwner,
                    coverImageObserver
                )
            }

            extendedCoverImageCancelButton.handleOneActionPerInterval(handler) {
                actionCallback?.onCoverCancel()
            }

            extendedCoverImageChooseGalleryButton.visibility =
                if (addPhotoFromGallery) View.VISIBLE else View.GONE
            extendedCoverImageChooseGalleryButton.handleOneActionPerInterval(handler) {
                if (requireActivity().permissionsGranted(permissionsForStorage)) {
                    openGallery()
                } else {
                    // Without storage permission the host is asked to request it, and it reports
                    // back through onGalleryPermissionsGranted.
                    actionCallback?.onGalleryPermissionsRequest()
                }
            }

            extendedCoverImageDeleteCoverButton.handleOneActionPerInterval(handler) {
                coverViewModel.clearSelectionOfExternalImage()
            }
            extendedCoverImageThumbnailPicker.actionCallback = thumbnailPickerActionCallback

            // With the gallery button gone, the picker gets an extra bottom margin from resources.
            if (!addPhotoFromGallery) {
                extendedCoverImageThumbnailPicker.updateMargin(
                    bottom = resources.getDimension(R.dimen.extended_cover_thumbnail_bottom_margin)
                        .toInt()
                )
            }
        }
    }

    private fun observeData() {
        with(binding) {
            coverViewModel.getExternalPhotoData().nonNull().observe(viewLifecycleOwner) {
                // The delete button and its background show only for gallery photos, which then
                // also disable the picker so a frame cannot be chosen alongside them.
                extendedCoverImageDeleteCoverButton.visibility =
                    if (it.isFromGallery) View.VISIBLE else View.GONE
                extendedCoverImageDeleteCoverBackground.visibility =
                    if (it.isFromGallery) View.VISIBLE else View.GONE

                // skipCache is set so a new image behind a reused uri is not served from a stale
                // cache.
                imageLoader.loadImage(
                    extendedCoverImageExternalPhoto,
                    it.uri,
                    skipCache = true
                )
                extendedCoverImageThumbnailPicker.isEnabled = !it.isFromGallery
            }

            coverViewModel.getThumbnailsMetaData().nonNull().observe(viewLifecycleOwner) {
                extendedCoverImageThumbnailPicker.setThumbsMeta(it)
            }

            // launchWhenStarted pauses collection while the view is below STARTED and cancels it
            // when the view lifecycle ends.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                coverViewModel.getThumbnailsBitmapData().collect {
                    extendedCoverImageThumbnailPicker.setThumbs(it)
                }
            }

            // Each playback error event shows at most one snackbar, since its content is taken
            // only if not yet handled.
            coverViewModel.getPlaybackError().nonNull().observe(viewLifecycleOwner, Observer { event ->
                event?.contentIfNotHandled?.let { message ->
                    extendedCoverImageParentView.showSnackbar(message)
                }
            })
        }
    }

    private fun onGalleryPhotoChosen(uri: Uri) {
        // A false result means the view model rejected the picked file, so the user sees an
        // unsupported-file message.
        if (!coverViewModel.onExternalPhotoChosen(uri, requireContext().contentResolver)) {
            binding.extendedCoverImageParentView.showSnackbar(R.string.err_file_not_supported)
        }
    }

    private fun openGallery() {
        choosePhotoFromGallery.launch("image/*")
    }

    private fun showProgress(inProgress: Boolean) {
        with(binding) {
            extendedCoverImageDoneButton.isEnabled = !inProgress
            extendedCoverImageWaitDialog.visibility = if (inProgress) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns true when it consumed the press. peekContent reads the current state without marking
     * it handled; during Progress the cover job is stopped and the observer detached so later
     * states are ignored. Otherwise any chosen external photo is removed and false lets back
     * navigation go on.
     */
    fun handleBackPressed(): Boolean {
        val event = coverViewModel.getVideoCoverData().value
        return if (event?.peekContent() == CoverDataState.Progress) {
            coverViewModel.stopCoverProgress()
            coverViewModel.getVideoCoverData().removeObserver(coverImageObserver)
            true
        } else {
            coverViewModel.removeExternalPhoto()
            false
        }
    }

    /**
     * The surface is hidden and its resources released so that export does not compete with
     * preview playback; Done stays off until the export finishes or stops.
     */
    override fun onExportStarted() = with(binding) {
        extendedCoverImageSurfaceView.visibility = View.GONE
        coverViewModel.releaseResources(extendedCoverImageSurfaceView.holder)
        extendedCoverImageDoneButton.isEnabled = false
    }

    override fun onExportFinished() {
        binding.extendedCoverImageDoneButton.isEnabled = true
    }

    /**
     * Rebuilds the preview after an export stops. When reInit is true the old resources are
     * released before setup runs on the same holder. The picker is re-enabled only when no gallery
     * photo is selected, and any external photo is removed afterwards.
     */
    override fun onExportStopped(reInit: Boolean) = with(binding) {
        extendedCoverImageThumbnailPicker.forceInvalidate()
        extendedCoverImageDoneButton.isEnabled = true
        if (!coverViewModel.isPhotoFromGallery()) {
            extendedCoverImageThumbnailPicker.isEnabled = true
        }
        if (reInit) {
            coverViewModel.releaseResources(extendedCoverImageSurfaceView.holder)
        }
        coverViewModel.setup(extendedCoverImageSurfaceView.holder)
        coverViewModel.removeExternalPhoto()
        extendedCoverImageSurfaceView.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the preview is set up again after each return from the
        // background or from the gallery picker.
        coverViewModel.setup(binding.extendedCoverImageSurfaceView.holder)
        binding.extendedCoverImageSurfaceView.visibility = View.VISIBLE
    }

    override fun onGalleryPermissionsGranted(granted: Boolean) {
        // A denied permission does nothing here; the gallery simply does not open.
        if (granted) openGallery()
    }

    companion object {

        const val TAG = "ExtendedCoverImageFragm"

        private const val ENABLE_RECORDING_WITHOUT_MASK = "ENABLE_RECORDING_WITHOUT_MASK"

        @JvmStatic
        fun newInstance(enableRecordingWithoutMask: Boolean) = ExtendedCoverImageFragment().apply {
            arguments = bundleOf(
                ENABLE_RECORDING_WITHOUT_MASK to enableRecordingWithoutMask
            )
        }
    }
}
