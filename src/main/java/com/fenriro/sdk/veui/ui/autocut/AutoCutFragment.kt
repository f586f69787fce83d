/*
 * Runs the auto-cut screen: it shows a looping thumbnail animation while videos are processed,
 * then an error panel or a themed video preview with a selectable theme list. onCreate reads the
 * video list from the arguments and passes it to the shared view model. onViewCreated then hands
 * the preview surface to the view model, wires the buttons and starts observing the screen-state
 * flow and the one-shot LiveData events. Each state switches the visibility of the view groups;
 * Loading starts the animation and the progress-text collection, and Error, Presenting and
 * Restoring each cancel that collection. The done button saves the selected theme, then either
 * goes back or passes the videos to the host through OnActionCallback.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.stopIfRunning
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.ui.PlayState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import java.lang.ref.WeakReference

/**
 * Also acts as the callback of AutoCutProgressDialog, which is shown as a child dialog, so
 * cancelling or leaving the dialog reaches the view model through this fragment.
 */
class AutoCutFragment : Fragment(), AutoCutProgressDialog.Callback {

    /**
     * Implemented by the parent fragment or the host context, and used only when the screen was
     * not opened from the editor, to continue into the editor.
     */
    interface OnActionCallback {
        fun onAutoCutOpenEditor(videos: List<VideoRecordRange>)
    }

    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so its state outlives
     * this fragment's view.
     */
    private val viewModel by sharedViewModel<AutoCutViewModel>()
    /**
     * The loader is built with this fragment as its parameter.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(this) }
    /**
     * Set in onCreate from the arguments; it picks where the done button navigates, is passed to
     * the progress dialog, and keeps the warning subtitle visible when presenting.
     */
    internal var isOpenedFromEditor = false
    private var actionCallback: OnActionCallback? = null
    /**
     * Lazy, so the view model and loader are first touched when the recycler view is set up;
     * applying a theme in a row calls applyThemeWithMusic.
     */
    private val themesAdapter by lazy {
        AutoCutThemeAdapter(
            onThemeApply = viewModel::applyThemeWithMusic,
            imageLoader = imageLoader,
        )
    }
    private var _binding: FragmentAutocutBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * The coroutine that writes progress text; it is started by observeProcessingProgress and
     * cleared by cancelAnimatedProgress.
     */
    private var processingProgressJob: Job? = null
    /**
     * The looping loading animation; it is null whenever no loading animation has been built or it
     * has been stopped.
     */
    internal var animatorSet: AnimatorSet? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context; if neither implements the
        // callback, the failure is logged and the callback stays null, so the done button's
        // non-editor branch does nothing.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            this.context is OnActionCallback -> this.context as OnActionCallback
            else -> {
                val reason = if (this.context == null) {
                    "Fragment not attached to host"
                } else {
                    "Can not get ${OnActionCallback::class.java.simpleName} callback"
                }
                Log.wtf(javaClass.simpleName, reason)
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so it is not held after detach.
        actionCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        isOpenedFromEditor = bundle?.getBoolean(ARG_OPEN_FROM_EDITOR) ?: false
        // requireArguments throws if no arguments are set, and a missing video list throws
        // IllegalArgumentException, so newInstance is the expected way to create this fragment.
        val videoRangeList = requireArguments().getParcelable<VideoRangeList>(ARG_VIDEO_LIST)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
        viewModel.init(videoRangeList.data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applySystemInsets(view)
        // The same surface holder is released in onDestroyView.
        viewModel.prepare(binding.autocutVideoPreview.holder)
        setupViews()
        handleScreenState()
        observeEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAutocutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before _binding is cleared, because the progress collector and releaseResources
        // both read the binding.
        cancelAnimatedProgress()
        viewModel.releaseResources(binding.autocutVideoPreview.holder)
        animatorSet?.stopIfRunning()
        animatorSet = null
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    /**
     * Shows a first-video thumbnail that spins, shrinks and fades in a loop; all animators share a
     * 650 ms base so their repeats stay in phase.
     */
    internal fun animateImageView() {
        animatorSet = AnimatorSet()
        imageLoader.loadThumbnail(binding.imagePreview, viewModel.firstVideoUri)

        val x = ObjectAnimator.ofFloat(binding.imagePreview, View.ROTATION, 0.0f, 360.0f).apply {
            // One full turn takes 1300 ms, the length of one shrink-and-regrow cycle of the scale
            // animators.
            duration = 2 * 650L
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
        }

        val scaleX = ObjectAnimator.ofFloat(binding.imagePreview, View.SCALE_X, 1f, 0.4f).apply {
            duration = 650L
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }

        val scaleY = ObjectAnimator.ofFloat(binding.imagePreview, View.SCALE_Y, 1f, 0.4f).apply {
            duration = 650L
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE

            // With no second video no listener is added, and the thumbnail stays on the first
            // video.
            val secondVideoUri = viewModel.secondVideoUri ?: return@apply
            // Alternates the preview thumbnail between the first and second video on every other repeat
            addListener(object : Animator.AnimatorListener {
                private var isInitialImage = true
                private var i = 0
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                // Repeats fire every 650 ms; the first repeat (i = 0) comes when the image is at
                // scale 0.4 and alpha has reached 0, so swaps at i = 0, 2, 4 happen every 1300 ms
                // while the thumbnail is smallest and invisible.
                override fun onAnimationRepeat(animation: Animator) {
                    if (i % 2 == 0) {
                        if (isInitialImage) {
                            imageLoader.loadThumbnail(binding.imagePreview, secondVideoUri)
                        } else {
                            imageLoader.loadThumbnail(binding.imagePreview, viewModel.firstVideoUri)
                        }
                        isInitialImage = !isInitialImage
                    }
                    i++
                }
            })
        }

        // With the same duration and REVERSE mode, the fade reaches 0 exactly when the scale
        // reaches 0.4.
        val alpha = ObjectAnimator.ofFloat(binding.imagePreview, View.ALPHA, 1f, 0f).apply {
            duration = 650L
            interpolator = AccelerateInterpolator()
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }

        // Starting all four together keeps the repeat callbacks aligned with the fade and scale
        // extremes.
        animatorSet?.playTogether(x, scaleX, scaleY, alpha)
        animatorSet?.start()
    }

    override fun onLoadingCancel() {
        // Cancelling the progress dialog stops the view model's download.
        viewModel.cancelDownload()
    }

    override fun onBackClicked() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun applySystemInsets(rootView: View) {
        // Inset margins go only to the video preview, not the whole root.
        rootView.doOnApplyWindowInsets { insets ->
            binding.autocutVideoPreview.addSystemWindowMargins(insets)
        }
    }

    /**
     * When no job exists this does nothing, so every state branch can call it.
     */
    internal fun cancelAnimatedProgress() {
        Log.d(TAG, "Fragment: Cancel animated progress")
        processingProgressJob?.cancel()
        processingProgressJob = null
    }

    private fun handleScreenState() {
        // Any state other than PAUSED shows the pause icon.
        viewModel.playStateData.observe(viewLifecycleOwner) {
            invalidatePlayState(it != PlayState.PAUSED)
        }
        // The collection is bound to the view lifecycle and stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            viewModel.screenState.collect { state ->
                Log.d(TAG, "Fragment: collect screen state = $state")
                when (state) {
                    // Loading hides the other panels, starts the thumbnail animation and starts
                    // showing progress text.
                    AutoCutState.Loading -> {
                        binding.autoCutErrorGroup.visibility = View.GONE
                        binding.presentingGroup.visibility = View.GONE
                        binding.autocutLoadingGroup.visibility = View.VISIBLE
                        binding.autocutLoadingBackground.visibility = View.VISIBLE
                        binding.autocutBackView.visibility = View.VISIBLE
                        animateImageView()
                        observeProcessingProgress()
                    }

                    AutoCutState.Error -> {
                        animatorSet?.stopIfRunning()
                        animatorSet = null
                        binding.autocutLoadingGroup.visibility = View.GONE
                        binding.presentingGroup.visibility = View.GONE
                        binding.autocutLoadingBackground.visibility = View.VISIBLE
                        binding.autoCutErrorGroup.visibility = View.VISIBLE
                        binding.autocutBackView.visibility = View.VISIBLE

                        // The retry listener is set again each time Error arrives and restarts
                        // processing through the view model.
                        binding.autocutErrorButton.setOneFirePerIntervalClickListener {
                            viewModel.restart()
                        }
                        cancelAnimatedProgress()
                    }

                    is AutoCutState.Presenting -> {
                        binding.autocutLoadingBackground.visibility = View.GONE
                        binding.autocutLoadingGroup.visibility = View.GONE
                        binding.autoCutErrorGroup.visibility = View.GONE
                        binding.autocutBackView.visibility = View.GONE
                        binding.presentingGroup.visibility = View.VISIBLE
                        // The warning subtitle stays visible only when the screen was opened from
                        // the editor.
                        if (!isOpenedFromEditor) {
                            binding.autocutWarningSubtitle.visibility = View.GONE
                        }
                        themesAdapter.submitList(state.autoCutThemes)
                        // Playback starts automatically only if the fragment is already resumed
                        // when the state arrives.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            viewModel.play(true)
                        }
                        cancelAnimatedProgress()
                    }

                    is AutoCutState.Restoring -> {
                        // Restoring shows the same panels and theme list as Presenting but leaves
                        // the subtitle and playback untouched.
                        binding.autocutLoadingBackground.visibility = View.GONE
                        binding.autocutLoadingGroup.visibility = View.GONE
                        binding.autoCutErrorGroup.visibility = View.GONE
                        binding.autocutBackView.visibility = View.GONE

                        binding.presentingGroup.visibility = View.VISIBLE
                        themesAdapter.submitList(state.autoCutThemes)
                        cancelAnimatedProgress()
                    }
                }
            }
        }
    }

    private fun invalidatePlayState(isPlaying: Boolean) {
        if (isPlaying) {
            binding.autocutPlayButton.setImageResource(R.drawable.ic_player_action_pause)
        } else {
            binding.autocutPlayButton.setImageResource(R.drawable.ic_player_action_play)
        }
    }

    private fun observeEvents() {
        // Each event's content is read through contentIfNotHandled, so re-delivery to a new view
        // does not reopen dialogs.
        viewModel.showLoadingDialog.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                // showNow commits synchronously, so the dialog is attached before the observer
                // returns.
                AutoCutProgressDialog.newInstance(isOpenedFromEditor)
                    .showNow(childFragmentManager, "AutoCutProgressDialog")
            }
        }

        viewModel.showTryAgainDialog.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                // The context is passed weakly; only the positive choice acts, by retrying the
                // theme, while negative and back do nothing.
                viewModel.confirmationDialogProvider.show(
                    contextRef = WeakReference(context),
                    fragmentManager = childFragmentManager,
                    alertType = EditorAlertType.TRY_AGAIN_AUTO_CUT,
                    isCanceledOnTouchOutside = false,
                    doOnPositive = { viewModel.retryTheme() },
                    doOnNegative = {},
                    doOnBack = {}
                )
            }
        }
        // Scrolls the theme list to the position emitted by the view model.
        viewModel.scrollAutoCutThemePosition.observe(viewLifecycleOwner) { oneShotEvent ->
            oneShotEvent?.contentIfNotHandled?.let { anInt ->
                binding.autocutThemesRecyclerView.scrollToPosition(anInt)
            }
        }
    }

    internal fun observeProcessingProgress() {
        // Each progress value is formatted into the processing string; the job is kept so state
        // changes can cancel it.
        processingProgressJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.progressState.collect { progressState ->
                binding.processingTextView.text = getString(
                    R.string.autocut_processing_progress,
                    progressState
                )
            }
        }
    }

    /**
     * The body runs with the binding as receiver, so view names refer to binding fields.
     */
    private fun setupViews() = with(binding) {
        autocutBackView.setOneFirePerIntervalClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        autocutCancelButton.setOneFirePerIntervalClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        autocutPlayButton.setOneFirePerIntervalClickListener {
            viewModel.togglePlay()
        }

        // The theme is saved before navigating, for both the editor and the non-editor path.
        autocutDoneButton.setOneFirePerIntervalClickListener {
            viewModel.saveSelectedTheme(isOpenedFromEditor)

            if (isOpenedFromEditor) {
                activity?.onBackPressedDispatcher?.onBackPressed()
            } else {
                // Hands the view model's current video list to the host, which opens the editor.
                actionCallback?.onAutoCutOpenEditor(viewModel.videos.value as List<VideoRecordRange>)
            }
        }

        with(autocutThemesRecyclerView) {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // The list scrolls horizontally, with spacing supplied by the decorator.
            addItemDecoration(AutoCutThemesRecyclerItemDecorator(requireContext()))
        }
        autocutThemesRecyclerView.adapter = themesAdapter
    }

    companion object {
        const val TAG = "AutoCut"
        private const val ARG_VIDEO_LIST = "videoList"
        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"

        /**
         * Stores the video list and the editor flag in the arguments, which onCreate reads back.
         */
        fun newInstance(videos: VideoRangeList, isOpenFromEditor: Boolean) = AutoCutFragment().apply {
            arguments = bundleOf(ARG_VIDEO_LIST to videos, ARG_OPEN_FROM_EDITOR to isOpenFromEditor)
        }
    }
}
