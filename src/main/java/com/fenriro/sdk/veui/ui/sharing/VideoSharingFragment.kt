/*
 * Shows the result of a video export and lets the user share or open the exported file. The export
 * state comes from the fragment arguments first and then from the view model's live data, and both
 * paths go through initExportView. On success, initExportView stores the source Uri that every
 * share button needs. prepareUriAndRun turns that Uri into a FileProvider content Uri and runs the
 * chosen action: either SharingContract with an action string and the app id, or a generic video
 * viewer. Back and close are handed to SharingActionHandler.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentVideoSharingBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.File

class VideoSharingFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentVideoSharingBinding? = null
    private val binding get() = requireNotNull(_binding)
    private val viewModel: VideoSharingViewModel by viewModel()
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    private val sharingActionHandler: SharingActionHandler by inject()
    /**
     * One instance is shared by every clickable view, so all of them pass through the same
     * handleOneActionPerInterval gate.
     */
    private val actionHandler by lazy(LazyThreadSafetyMode.NONE) { ActionPerIntervalHandler() }
    /**
     * Main-looper handler used only for the delayed switch to the interactive preview.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * File Uri of the exported video; it stays null until the arguments or a Success supply it,
     * and while null, sharing only shows a toast.
     */
    private var sourceUri: Uri? = null
    /**
     * Last Uri loaded into the preview, kept so repeated updates don't reload the same image.
     */
    private var previousUri: Uri? = null
    private var exportResult: ExportResult? = null
    /**
     * Falls back to an empty string when the argument is missing.
     */
    internal val fbAppId by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getString(ARG_FB_APP_ID, "") }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            sharingActionHandler.onBack(requireActivity())
        }
    }

    internal fun initExportView(result: ExportResult) {
        // A stored Success always wins over the incoming one. Once a Success is stored, or one came
        // in the arguments, later updates redraw that same state.
        val state = exportResult as? ExportResult.Success ?: result
        when {
            state is ExportResult.Inactive || state is ExportResult.Stopped -> {
                binding.exportProgressView.visibility = View.GONE
            }

            state is ExportResult.Progress -> {
                binding.exportProgressView.visibility = View.VISIBLE
                Log.d(
                    TAG,
                    "Publish export result: progress = ${state.percentage}, " +
                        "audioUri = ${state.audioUri}, preview = ${state.preview}"
                )
                showPreview(state.preview)
            }

            state is ExportResult.Success -> {
                binding.exportProgressView.visibility = View.GONE
                showPreview(state.preview)
                // Takes the first video that has an interactive preview. For example, if only the
                // second of two entries has one, that entry's Uri is used.
                val interactivePreviewUri =
                    state.videoList.firstOrNull { it.interactivePreviewUri != Uri.EMPTY }?.interactivePreviewUri
                        ?: Uri.EMPTY
                if (interactivePreviewUri != Uri.EMPTY) {
                    // After 2000 ms the static preview is replaced by the looping interactive one.
                    // The _binding check matters because the view may be destroyed before the
                    // callback runs.
                    handler.postDelayed({
                        if (_binding != null) {
                            imageLoader.loadImage(binding.previewImageView, interactivePreviewUri, isLooped = true)
                        }
                    }, INTERACTIVE_PREVIEW_DELAY)
                }
                // Expects a non-empty videoList, since first() throws on an empty list.
                sourceUri = state.videoList.first().sourceUri
                // Storing the Success makes every later update redraw this state (see above).
                exportResult = state
            }

            state is ExportResult.Error -> {
                binding.exportProgressView.visibility = View.GONE
                // An Error stores nothing, so a later Success can still replace it.
                Toast.makeText(requireContext(), state.type.messageResId, Toast.LENGTH_SHORT).show()
                binding.closeButton.isEnabled = true
            }
        }
    }

    private fun observeData() {
        // nonNull keeps null values away from initExportView.
        lifecycleScope.launchWhenCreated {
            viewModel.exportResultData.nonNull().observe(viewLifecycleOwner) {
                initExportView(it)
            }
        }
    }

    /**
     * Opens the video in any app that handles the video/mp4 type and grants it read access to the
     * content Uri. If no app matches, startActivity throws ActivityNotFoundException.
     */
    internal fun openVideo(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "video/mp4")
        startActivity(intent)
    }


    /**
     * The authority must match a FileProvider declared as "<package>.provider". getUriForFile
     * throws IllegalArgumentException for a file outside that provider's configured paths.
     */
    private fun prepareUri(uri: Uri?): Uri {
        val file = File(uri?.path.toString())
        return FileProvider.getUriForFile(
            requireContext().applicationContext,
            "${requireContext().packageName}.provider",
            file
        )
    }

    /**
     * Shows "not finished" when no source Uri is known yet, and "app not found" when the launched
     * action throws ActivityNotFoundException. Any other exception propagates.
     */
    private fun prepareUriAndRun(action: (uri: Uri) -> Unit) {
        sourceUri?.let {
            try {
                action.invoke(prepareUri(it))
            } catch (exception: ActivityNotFoundException) {
                showToast(R.string.sharing_export_app_not_found)
            }
        } ?: showToast(R.string.sharing_export_is_not_finished)
    }

    private fun showPreview(uri: Uri) {
        binding.previewImageView.visibility = View.VISIBLE
        // previousUri is cleared in onDestroyView, so a recreated view loads the preview again.
        if (uri != previousUri) {
            previousUri = uri
            imageLoader.loadImage(binding.previewImageView, uri, isLooped = true)
        }
    }

    /**
     * Registered as a property initializer so registration happens before the fragment reaches
     * CREATED, as the Activity Result API requires.
     */
    private val sharingData = registerForActivityResult(SharingContract()) {

    }

    private fun showToast(@StringRes messageRes: Int) {
        Toast.makeText(requireActivity(), messageRes, Toast.LENGTH_SHORT).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing the fragment as owner ties the callback to its lifecycle, so it is removed when
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVideoSharingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The new view's image view is empty, so the next showPreview must not be skipped.
        previousUri = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData delivers only once the view lifecycle is started, so the argument values below
        // are set before the first observed result.
        observeData()

        // A missing or non-ExportResult argument gives null, which the close button treats as "not
        // in progress".
        exportResult = requireArguments().getParcelable<Parcelable>(ARG_EXPORT_RESULT) as? ExportResult
        sourceUri = requireArguments().getParcelable<Parcelable>(ARG_SOURCE_URI) as? Uri

        // The three share buttons differ only in the action string passed to SharingContract, and
        // each one sends fbAppId.
        binding.fbReelsBtn.handleOneActionPerInterval(actionHandler) {
            prepareUriAndRun { uri ->
                sharingData.launch(SharingData("com.facebook.reels.SHARE_TO_REEL", uri, fbAppId))
            }
        }
        binding.fbStoriesBtn.handleOneActionPerInterval(actionHandler) {
            prepareUriAndRun { uri ->
                sharingData.launch(SharingData("com.facebook.stories.ADD_TO_STORY", uri, fbAppId))
            }
        }
        binding.instagramStoriesBtn.handleOneActionPerInterval(actionHandler) {
            prepareUriAndRun { uri ->
                sharingData.launch(SharingData("com.instagram.share.ADD_TO_STORY", uri, fbAppId))
            }
        }
        binding.othersBtn.handleOneActionPerInterval(actionHandler) {
            prepareUriAndRun { uri ->
                openVideo(uri)
            }
        }

        binding.previewContainer.handleOneActionPerInterval(actionHandler) {
            prepareUriAndRun { uri ->
                openVideo(uri)
            }
        }

        binding.closeButton.handleOneActionPerInterval(actionHandler) {
            // Close works in every state except Progress. It hands over the Success, or null for
            // any other state.
            if (exportResult !is ExportResult.Progress) {
                sharingActionHandler.onClose(requireActivity(), exportResult as? ExportResult.Success)
            } else {
                Toast.makeText(requireActivity(), R.string.sharing_export_is_not_finished, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {

        const val TAG = "VideoSharingFragment"
        private const val ARG_SOURCE_URI = "ARG_SOURCE_URI"
        private const val ARG_FB_APP_ID = "ARG_FB_APP_ID"
        private const val ARG_EXPORT_RESULT = "ARG_EXPORT_RESULT"
        private const val INTERACTIVE_PREVIEW_DELAY = 2000L

        /**
         * Despite its name, the parameter is the video's Uri. This variant sets no export result,
         * so the close button is enabled and a Success must come from the view model.
         */
        fun newInstance(
            exportResult: Uri?,
            fbAppId: String
        ) = VideoSharingFragment().apply {
            arguments = bundleOf(
                ARG_SOURCE_URI to exportResult,
                ARG_FB_APP_ID to fbAppId
            )
        }

        /**
         * This variant sets no source Uri, so sharing stays unavailable until a Success is drawn.
         */
        fun newInstance(
            exportResult: ExportResult?,
            fbAppId: String
        ) = VideoSharingFragment().apply {
            arguments = bundleOf(
                ARG_EXPORT_RESULT to exportResult,
                ARG_FB_APP_ID to fbAppId
            )
        }
    }
}
