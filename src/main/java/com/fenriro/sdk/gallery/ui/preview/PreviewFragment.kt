/*
 * Shows one gallery item enlarged over a blurred backdrop, sized to fit the screen and animated in
 * from its thumbnail position, and reports the user's choice back through the activity's fragment
 * result API. newInstance packs PreviewArgs into the arguments, and args unpacks them lazily.
 * onCreateView sizes the container, and onViewCreated wires the buttons, loads the thumbnail, then
 * starts video for video items. Lifecycle callbacks pause, resume and release the player through
 * the view model. Back presses, the action button and backdrop taps all run the disappearance
 * animation before popping the back stack.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.calculateFitSize
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.databinding.FragmentPreviewBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PreviewFragment : SdkBaseFragment() {

    private var _binding: FragmentPreviewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override val layoutId: Int = R.layout.fragment_preview

    private val viewModel: PreviewViewModel by viewModel()

    /**
     * The loader is created with this fragment passed as its injection parameter.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    /**
     * Enabled from the start, so it takes every back press while registered; the pop waits until
     * the disappearance animation calls back.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            animateDisappearance {
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }
    /**
     * Throws if the arguments bundle is absent or lacks the parcelable, for example when the
     * fragment is built without newInstance.
     */
    private val args: PreviewArgs by lazy(LazyThreadSafetyMode.NONE) {
        val parcelable = requireArguments().getParcelable<PreviewArgs>(EXTRA_PREVIEW_ARGS)
        requireNotNull(parcelable) { "'parcelable' data must be set!" }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this as lifecycle owner unregisters the callback automatically when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPreviewBinding.inflate(inflater, container, false).apply {
            previewVideoSurface.setZOrderMediaOverlay(true)
        }
        // Sizing runs before the first layout, so the container already has its final size when
        // the pre-draw animation starts.
        binding.root.resizePreviewContainer()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.previewActionBtn.apply {
            isSelected = args.isSelected
            // The label mirrors the selection state the caller passed in.
            text = getString(if(args.isSelected) {
                R.string.preview_unselect
            } else {
                R.string.preview_select
            })
            // The action button always reports true, and tapping the backdrop reports false.
            setOneFirePerIntervalClickListener {
                sendResult(true)
            }
        }
        binding.previewBlurView.setOneFirePerIntervalClickListener {
            sendResult(false)
        }
        loadMedia()
        animateAppearance()
    }

    override fun onPause() {
        super.onPause()
        withVideo { viewModel.pauseVideo() }
    }

    override fun onResume() {
        super.onResume()
        withVideo { viewModel.playVideo() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released while the binding, and so the surface, still exists.
        withVideo { viewModel.releaseVideo() }
        _binding = null
    }

    override fun onDestroy() {
        // Runs in onDestroy rather than onDestroyView, once per fragment instance.
        viewModel.finishPreview()
        super.onDestroy()
    }

    private fun View.resizePreviewContainer() {
        val minHorMarginPx = MIN_HORIZONTAL_MARGIN_DP.toPx
        val minVerMarginPx = MIN_VERTICAL_MARGIN_DP.toPx

        // Either branch yields raw pixel bounds of the window or the default display.
        val (screenWidth: Int, screenHeight: Int) = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val width = windowMetrics.bounds.right - windowMetrics.bounds.left
            val height = windowMetrics.bounds.bottom - windowMetrics.bounds.top
            width to height
        } else {
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels to displayMetrics.heightPixels
        }
        // Worked example: a 1080 by 2340 px screen at density 2.75 gives margins of 55 and 214.5
        // px, so maxSize is 970 by 1911 after truncation.
        val maxSize = Size(
            (screenWidth - 2 * minHorMarginPx).toInt(),
            (screenHeight - 2 * minVerMarginPx).toInt()
        )
        val targetSize = args.mediaSize.calculateFitSize(maxSize)
        with(binding) {
            val layoutParams = previewContainer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = targetSize.height
            layoutParams.width = targetSize.width
            previewContainer.layoutParams = layoutParams
        }
    }

    private fun animateAppearance() {
        with(binding) {
            // Waits until the container is measured; the listener removes itself so the animation
            // runs once, and returning true lets that frame draw.
            previewContainer.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        previewContainer.viewTreeObserver.removeOnPreDrawListener(this)
                        TransitionAnimationHelper.animateAppearance(
                            previewContainer,
                            args.thumbPos,
                            APPEARANCE_ANIMATION_MS
                        )
                        return true
                    }
                })
        }
    }

    private fun animateDisappearance(onFinish: () -> Unit) {
        with(binding) {
            TransitionAnimationHelper.animateDisappearance(
                previewContainer,
                DISAPPEARANCE_ANIMATION_MS,
                onFinish
            )
        }
    }

    /**
     * Both callbacks start video, so a failed thumbnail still leads to playback; the visibility
     * guard in isNeedToShowVideo stops a second prepareVideo call.
     */
    private fun loadMedia() {
        binding.previewImageView.let { imageView ->
            imageLoader.loadThumbnail(
                view = imageView,
                uri = args.uri,
                onResourceReady = {
                    if(isNeedToShowVideo()) showVideo()
                },
                onFailed = {
                    if(isNeedToShowVideo()) showVideo()
                }
            )
        }
    }

    private fun isNeedToShowVideo(): Boolean {
        return args.isVideo && !binding.previewVideoSurface.isVisible
    }

    private fun showVideo() {
        with(binding) {
            // The surface is made visible before prepareVideo so its holder can create a surface
            // for the player.
            previewVideoSurface.isVisible = true
            viewModel.prepareVideo(previewVideoSurface.holder, args.uri) {
                // Fades the thumbnail out once the view model invokes this callback.
                previewImageView.setVisibleOrGoneWithAlpha(false)
            }
        }
    }

    private fun sendResult(isSelected: Boolean) {
        val result = PreviewResult(isSelected, args.uri)
        requireActivity().supportFragmentManager.apply {
            // The result is posted immediately; only the pop waits for the animation.
            setFragmentResult(args.requestKey, bundleOf(KEY_PREVIEW_RESULT to result))
            animateDisappearance {
                popBackStack()
            }
        }
    }

    private fun withVideo(work: () -> Unit) {
        if (args.isVideo) work()
    }

    companion object {
        private const val MIN_HORIZONTAL_MARGIN_DP = 20f
        private const val MIN_VERTICAL_MARGIN_DP = 78f
        private const val APPEARANCE_ANIMATION_MS = 150L
        private const val DISAPPEARANCE_ANIMATION_MS = 150L
        private const val EXTRA_PREVIEW_ARGS = "EXTRA_PREVIEW_ARGS"
        /**
         * Public so the receiver of requestKey can read the PreviewResult from the bundle.
         */
        const val KEY_PREVIEW_RESULT = "KEY_PREVIEW_RESULT"
        const val TAG = "PreviewFragment"

        fun newInstance(args: PreviewArgs): PreviewFragment {
            return PreviewFragment().apply {
                arguments = bundleOf(EXTRA_PREVIEW_ARGS to args)
            }
        }
    }
}
