/*
 * Hosts the full-screen editor for one interactive overlay on a video: a question, quiz, poll or
 * interest. It either creates a new overlay or edits an existing effect found by the UUID
 * argument. onViewCreated inflates the widget for the effect's type, hands it params and this
 * fragment as its ready listener, and wires either the appearance pager or the interest suggestion
 * list before starting the edit. The keyboard height from the global-layout hook sets the bottom
 * margins, and the first call plays the enter animation, whose offsets come from lastWindowInsets.
 * Done validates the widget, animates out, swaps any previous effect for a bitmap snapshot in the
 * shared EditorViewModel and closes; Cancel only animates out and closes.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.Px
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.LinearLayoutManager

import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.InterestLoadingException
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.inputMethodManager
import com.fenriro.sdk.veui.ext.plusIf
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.AbstractEditEffectFragment
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.SuggestedInterestsAdapter
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.InteractionOnVideoCallback
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView
import com.fenriro.sdk.veui.ui.widget.QuestionView
import com.fenriro.sdk.veui.ui.widget.QuizView

import kotlin.LazyThreadSafetyMode.NONE

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements OnInteractionReadyListener so the widget can drive the Done button's alpha, and
 * InterestQueryListener so typed interest text reaches the view model.
 */
internal class InteractionOnVideoFragment : AbstractEditEffectFragment(),
    OnInteractionReadyListener, InterestQueryListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so reading binding outside that window
     * throws from the non-null assertion.
     */
    private var _binding: FragmentEditorInteractionOnVideoBinding? = null

    private val binding: FragmentEditorInteractionOnVideoBinding
        get() = _binding!!

    /**
     * sharedViewModel gives the same instance the activity and sibling editor screens use, while
     * interactionViewModel below is scoped to this fragment alone.
     */
    private val editorViewModel: EditorViewModel by sharedViewModel()
    private val interactionViewModel: InteractionOnVideoViewModel by viewModel()

    /**
     * The type comes from the edited effect, or else from the pending just-added event; a null
     * type reaches the else branch and throws. Question and Quiz start with the first provided
     * appearance, Poll with its defaults, and Interest with empty text.
     */
    private val defaultParams: InteractionParams
        get() {
            // In case adding a special interaction
            val interactionOnVideoType = previousEffect?.params?.type
                ?: editorViewModel.interactionOnVideoJustAdded.value?.peekContent()
            return when (interactionOnVideoType) {
                InteractionOnVideoType.QUESTION -> InteractionParams.Question(
                    appearance = appearanceParams[0]
                )

                InteractionOnVideoType.QUIZ -> InteractionParams.Quiz(
                    appearance = appearanceParams[0]
                )

                InteractionOnVideoType.POLL -> InteractionParams.Poll()
                InteractionOnVideoType.INTEREST -> InteractionParams.Interest(InterestData(""))
                else -> throw IllegalStateException("Unknown interaction type")
            }
        }

    /**
     * Null when the argument is absent, no effect matches the UUID, or the match is not an
     * InteractionEffect; null means a new interaction is being created rather than an existing one
     * replaced.
     */
    private val previousEffect: ObjectEffect.InteractionEffect? by lazy(NONE) {
        requireArguments().getParcelable<ParcelUuid>("EXTRA_EFFECT_UUID")
            ?.let { effectUuid -> editorViewModel.findObjectEffectByUuid(effectUuid) } as? ObjectEffect.InteractionEffect
    }

    /**
     * Renders the inflated widget at its current size each time it is read; drawToBitmap throws if
     * the view has not been laid out yet.
     */
    private val resultBitmap: Bitmap
        get() {
            return (interactionOnVideoCallback as View).drawToBitmap(Bitmap.Config.ARGB_8888)
        }

    /**
     * Enabled from creation, so a system back press resets the editor fragment found by tag and
     * pops this screen without saving; closeScreen also ends here through onBackPressed.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val parentFragment =
                parentFragmentManager.findFragmentByTag("EditorFragment")
            (parentFragment as SdkBaseFragment).resetState()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Assigned in provideInteractionView during initView; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var interactionOnVideoCallback: InteractionOnVideoCallback

    /**
     * Filled by the inset listeners in onViewCreated and doAfterOnGlobalLayout; translateYValue
     * reads it, so the animations need it set first.
     */
    internal lateinit var lastWindowInsets: WindowInsets
    private val appearanceParams by lazy(NONE) {
        appearanceParamsProvider.provideAppearanceParams()
    }
    /**
     * Set when Cancel or a validated Done starts an exit and cleared in closeScreen, so repeated
     * taps during the 250 ms exit start only one close.
     */
    private var animationCloseInProgress = false
    private val appearanceParamsProvider: InteractionOnVideoAppearanceParamsProvider by inject()

    override val layoutId: Int
        get() = R.layout.fragment_editor_interaction_on_video
    /**
     * No view gets insets applied automatically; the top inset is stored and used only as an
     * animation distance.
     */
    override val viewsToApplyInsets: Sequence<View> = emptySequence()
    // Bottom margins follow the keyboard height once the window insets are known
    override val doAfterOnGlobalLayout: (Int) -> Unit = { keyboardHeight ->
        if (!::lastWindowInsets.isInitialized) {
            // The update is deferred until insets arrive because updateBottomMargins may start the
            // enter animation, which reads lastWindowInsets through translateYValue.
            requireView().doOnApplyWindowInsets { insets ->
                lastWindowInsets = insets
                updateBottomMargins(keyboardHeight)
            }
        } else {
            updateBottomMargins(keyboardHeight)
        }
    }
    /**
     * Evaluated once on first use, which must come after interactionOnVideoCallback is assigned;
     * both flags decide which bottom control is shown and animated.
     */
    private val applyDrawableAdapter: Boolean by lazy(NONE) {
        interactionOnVideoCallback is QuizView || interactionOnVideoCallback is QuestionView
    }
    private val applyInterestAdapter: Boolean by lazy(NONE) {
        interactionOnVideoCallback is InterestView
    }

    private var shouldAnimateScreenOpen = true
    /**
     * Fits as many swatches across the screen as the padding allows. With a 1080 px width, 24 px
     * padding, 6 px item margin and a 40 px item, that gives (1080 - 48) / (12 + 40) = 1032 / 52 =
     * 19, because integer division drops the fraction.
     */
    private fun calculateColorCountOnPage(): Int {
        return run {
            val displayWidth = resources.displayMetrics.widthPixels
            val paddingWidth =
                resources.getDimensionPixelSize(R.dimen.editor_text_viewpager_horizontal_padding) * 2
            val itemSpecWidth =
                resources.getDimensionPixelSize(R.dimen.editor_text_color_min_item_margin) * 2 + resources.getDimensionPixelSize(
                    R.dimen.editor_text_color_item_size
                )
            (displayWidth - paddingWidth) / itemSpecWidth
        }
    }

    /**
     * Picking a color applies that appearance item to the widget at once; nothing is saved until
     * Done.
     */
    private val drawableAdapter by lazy(NONE) {
        val colorCountOnPage = calculateColorCountOnPage()
        EditorInteractionAppearanceAdapter(appearanceParams, colorCountOnPage).apply {
            onColorPickerClicked = { item ->
                interactionOnVideoCallback.setAppearanceParams(item)
            }
        }
    }

    /**
     * Tapping a suggestion replaces the widget's whole params with a new Interest built from that
     * suggestion.
     */
    private val suggestedInterestsAdapter by lazy(NONE) {
        SuggestedInterestsAdapter().apply {
            onInterestClick = { data ->
                interactionOnVideoCallback.params = InteractionParams.Interest(data)
            }
        }
    }

    /**
     * The Cancel and Done buttons at the top, which enter and exit together.
     */
    private val topViewsToAnimate: List<TextView> by lazy(NONE) {
        listOf(
            binding.editorInteractionCancelBtn,
            binding.editorInteractionDoneBtn
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditorInteractionOnVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Registering with the fragment as lifecycle owner keeps the callback active only while the
     * fragment is started and removes it when the fragment is destroyed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Captures insets as early as possible so translateYValue is ready before the first enter
        // animation.
        requireView().doOnApplyWindowInsets {
            lastWindowInsets = it
        }

        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onViewCreated")
        initView()

        // Must follow initView, which assigns the widget this call reaches.
        interactionOnVideoCallback.startEdit()
    }

    override fun onStart() {
        super.onStart()
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onStart")

        // Shows the keyboard whenever the screen becomes visible; onStop hides it again using this
        // view's window token.
        context?.inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    override fun onStop() {
        super.onStop()
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onStop")

        context?.inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * finishEdit runs first. post then starts the exit animation in a later main-thread message,
     * after finishEdit has returned.
     */
    override fun onDoneClickInternal() {
        interactionOnVideoCallback.finishEdit()
        binding.editorRootView.post {
            playReadyAnimation()
        }
    }

    /**
     * Success replaces the suggestion list. An InterestLoadingException shows a toast offset by
     * the Done button's height, and other failures and other result kinds are ignored.
     */
    private fun handleInterestData(interestResult: InterestResult) {
        when (interestResult) {
            is InterestResult.Success -> {
                suggestedInterestsAdapter.submitList(interestResult.interests)
            }

            is InterestResult.Failure -> {
                val exception = interestResult.exception
                when (exception) {
                    is InterestLoadingException -> {
                        context?.run {
                            showTopToast(
                                getString(R.string.interaction_interest_err_loading),
                                binding.editorInteractionDoneBtn.height
                            )
                        }
                    }

                    else -> { /* NO-OP */
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * Until the enter animation has played, the button stays fully transparent so it can fade in.
     * After that it is opaque when ready and half-transparent otherwise, and it stays clickable,
     * because validation decides whether Done proceeds.
     */
    private fun handleDoneBtnVisibility(interactionIsReady: Boolean) {
        binding.editorInteractionDoneBtn.alpha =
            if (shouldAnimateScreenOpen) ALPHA_TRANSPARENT else if (interactionIsReady) ALPHA_OPAQUE else ALPHA_HALF_OPAQUE
    }

    private fun initView() {
        with(binding) {
            provideInteractionView()?.let {
                editorInteractionViewContainer.addView(it)
                configureView()
            }

            editorInteractionDoneBtn.setOneFirePerIntervalClickListener {
                // Only a successful validation can start the close, and only once. A failure shows
                // the widget's reason as a toast and shakes the widget.
                interactionOnVideoCallback.validate(
                    doOnSuccess = {
                        if (!animationCloseInProgress) {
                            animationCloseInProgress = true
                            onDoneClickInternal()
                        }
                    },
                    doOnFailure = { reason ->
                        context?.run {
                            showTopToast(
                                reason,
                                editorInteractionDoneBtn.height
                            )
                        }
                        showInteractionViewInvalid()
                    })
            }

            editorInteractionCancelBtn.setOneFirePerIntervalClickListener {
                if (!animationCloseInProgress) {
                    animationCloseInProgress = true
                    playCancelAnimation()
                }
            }
        }
    }

    /**
     * Resolves the type the same way defaultParams does and throws on an unknown type, so when it
     * returns, the view is always non-null. The view is inflated without attaching, and initView
     * adds it to the container.
     */
    private fun provideInteractionView(): View? {
        with(binding) {
            val interactionOnVideoType =
                previousEffect?.params?.type
                // In case adding a special interaction
                    ?: editorViewModel.interactionOnVideoJustAdded.value?.peekContent()
            val view: View = requireContext().layoutInflater
                .inflate(
                    when (interactionOnVideoType) {
                        InteractionOnVideoType.QUESTION -> R.layout.view_interaction_question
                        InteractionOnVideoType.QUIZ -> R.layout.view_interaction_quiz
                        InteractionOnVideoType.POLL -> R.layout.view_interaction_poll
                        InteractionOnVideoType.INTEREST -> R.layout.view_interaction_interest
                        else -> throw IllegalStateException("Invalid Interaction view type")
                    },
                    editorInteractionViewContainer,
                    false
                )

            // Every listed layout's root must implement InteractionOnVideoCallback or this cast
            // throws. Role and listener are set before params, and params come from the edited
            // effect or else the defaults.
            with(view as InteractionOnVideoCallback) {
                this@InteractionOnVideoFragment.interactionOnVideoCallback = this
                this.userRole = InteractionRole.AUTHOR
                this.setOnInteractionReadyListener(this@InteractionOnVideoFragment)
                this.params = previousEffect?.params ?: defaultParams
            }
            return view
        }
    }

    /**
     * Question and Quiz widgets get the color pager, and Interest widgets get query handling and
     * the suggestion row; Poll gets no bottom control.
     */
    private fun configureView() {
        when (interactionOnVideoCallback) {
            is QuizView, is QuestionView -> {
                binding.editorInteractionDrawableViewPager.adapter = drawableAdapter
                interactionOnVideoCallback.params.appearanceParams?.let {
                    // Preselects the edited effect's current appearance in the pager when the
                    // params carry one.
                    drawableAdapter.check(it)
                }
            }

            is InterestView -> {
                (interactionOnVideoCallback as InterestView).setQueryListener(this)
                observeInterestData()

                binding.interactionInterestRecyclerView.apply {
                    layoutManager = LinearLayoutManager(
                        context, LinearLayoutManager.HORIZONTAL, false
                    )
                    hasFixedSize()
                    adapter = suggestedInterestsAdapter
                }
            }
        }
    }

    private fun observeInterestData() {
        // Null values are filtered out, and the observation ends with the view lifecycle so
        // results never reach a destroyed binding.
        interactionViewModel.interestsData.nonNull().observe(viewLifecycleOwner) {
            handleInterestData(it)
        }
    }

    override fun onInteractionReady(isReady: Boolean) {
        handleDoneBtnVisibility(isReady)
    }

    /**
     * Fades the overlay, shifts the widget down by the top inset and runs the shared exit
     * animators together for 250 ms. At the end it removes the old effect, stores the widget
     * snapshot at the container's x and y with the current params, and closes.
     */
    private fun playReadyAnimation() {
        with(binding) {
            arrayOf(
                editorInteractionFadeView.animateAlpha(ALPHA_TRANSPARENT),
                editorInteractionViewContainer.translateYAnimator(translateYValue),
            )
                .plus(exitTopAndBottomViewsAnimation())
                .animate(250L, onAnimationEnd = {
                    previousEffect?.let {
                        // Remove previous view, because effect was edited
                        editorViewModel.removeObjectEffect(it, true)
                    }

                    editorViewModel.putFullRangedInteractionEffect(
                        editorInteractionViewContainer.x,
                        editorInteractionViewContainer.y,
                        resultBitmap,
                        interactionOnVideoCallback.params
                    )

                    closeScreen()
                })
        }
    }

    /**
     * Hides every control that was shown, then goes through the back dispatcher so onBackCallback
     * resets the editor and pops the stack; the close flag is cleared last.
     */
    internal fun closeScreen() {
        if (applyDrawableAdapter) {
            binding.editorInteractionDrawableViewPager.visibility = View.GONE
        }
        if (applyInterestAdapter) {
            binding.interactionInterestRecyclerView.visibility = View.GONE
        }
        topViewsToAnimate.forEach {
            it.visibility = View.GONE
        }
        requireActivity().onBackPressed()
        animationCloseInProgress = false
    }

    /**
     * Scales the widget to full size and fades it in with both buttons. The Done button fades to
     * doneBtnAlpha rather than its ready state, and the top buttons and the applicable bottom
     * control move by the top inset in opposite directions. Visibility is switched on when the
     * animation starts, and the overshoot interpolator gives a slight bounce.
     */
    private fun playEnterAnimation() {
        with(binding) {
            arrayOf(
                editorInteractionViewContainer.scaleAnimator(1f),
                editorInteractionViewContainer.animateAlpha(ALPHA_TRANSPARENT, ALPHA_OPAQUE),
                editorInteractionCancelBtn.animateAlpha(ALPHA_TRANSPARENT, ALPHA_OPAQUE),
                editorInteractionDoneBtn.animateAlpha(ALPHA_TRANSPARENT, doneBtnAlpha),
            )
                .plus(
                    topViewsToAnimate.map { it.translateYAnimator(translateYValue) }
                        .toTypedArray()
                )
                .plusIf(
                    applyDrawableAdapter,
                    arrayOf(
                        editorInteractionDrawableViewPager.animateAlpha(
                            ALPHA_TRANSPARENT,
                            ALPHA_OPAQUE
                        ),
                        editorInteractionDrawableViewPager.translateYAnimator(-translateYValue),
                    )
                )
                .plusIf(
                    applyInterestAdapter,
                    arrayOf(
                        interactionInterestRecyclerView.animateAlpha(
                            ALPHA_TRANSPARENT,
                            ALPHA_OPAQUE
                        ),
                        interactionInterestRecyclerView.translateYAnimator(-translateYValue),
                    )
                )
                .animate(
                    250L,
                    onAnimationStart = {
                        editorInteractionViewContainer.visibility = View.VISIBLE
                        if (applyDrawableAdapter) {
                            editorInteractionDrawableViewPager.visibility =
                                View.VISIBLE
                        }
                        if (applyInterestAdapter) {
                            interactionInterestRecyclerView.visibility = View.VISIBLE
                        }
                        topViewsToAnimate.forEach {
                            it.visibility = View.VISIBLE
                        }
                    },
                    interpolator = OvershootInterpolator()
                )
        }
    }

    /**
     * Both bottom controls sit above the keyboard plus a fixed gap: for example, 800 px of
     * keyboard plus a 32 px gap gives an 832 px margin. On the first call only, it plays the enter
     * animation and clears shouldAnimateScreenOpen, which lets handleDoneBtnVisibility show the
     * real ready state from then on.
     */
    private fun updateBottomMargins(@Px bottomMarginSize: Int) {
        with(binding) {
            editorInteractionDrawableViewPager.updateMargin(
                bottom = bottomMarginSize + editorInteractionDrawableViewPager.resources.getDimensionPixelSize(
                    R.dimen.interaction_bottom_margin
                )
            )
            interactionInterestRecyclerView.updateMargin(
                bottom = bottomMarginSize + interactionInterestRecyclerView.resources.getDimensionPixelSize(
                    R.dimen.interaction_bottom_margin
                )
            )

            if (shouldAnimateScreenOpen) {
                playEnterAnimation()
                shouldAnimateScreenOpen = !shouldAnimateScreenOpen
            }
        }
    }

    /**
     * Opaque when editing an existing effect or creating a poll, and half-transparent for a new
     * question, quiz or interest. It is computed once, after the widget is assigned.
     */
    private val doneBtnAlpha by lazy(NONE) {
        if (previousEffect != null) ALPHA_OPAQUE
        else {
            if (interactionOnVideoCallback !is PollView) ALPHA_HALF_OPAQUE else ALPHA_OPAQUE
        }
    }

    /**
     * Shrinks the widget to zero scale while fading it, together with the shared exit animators.
     * It then hides the container and closes without touching any effect.
     */
    private fun playCancelAnimation() {
        with(binding) {
            arrayOf(
                editorInteractionViewContainer.scaleAnimator(0f),
                editorInteractionViewContainer.animateAlpha(ALPHA_OPAQUE, ALPHA_TRANSPARENT),
            )
                .plus(exitTopAndBottomViewsAnimation())
                .animate(250L, onAnimationEnd = {
                    editorInteractionViewContainer.visibility = View.GONE
                    closeScreen()
                })
        }
    }

    /**
     * The top system window inset in pixels; a 72 px status bar, for example, moves every animated
     * control by 72 px.
     */
    private val translateYValue get() = lastWindowInsets.systemWindowInsetTop.toFloat()

    /**
     * The top buttons fade and rise by the inset while the applicable bottom control fades and
     * drops by the same distance; both exit paths reuse these animators.
     */
    private fun exitTopAndBottomViewsAnimation(): Array<ValueAnimator> {
        return with(binding) {
            topViewsToAnimate.animateAlpha(ALPHA_TRANSPARENT)
                .plus(topViewsToAnimate.map { it.translateYAnimator(-1 * translateYValue) }
                    .toTypedArray())
                .plusIf(
                    applyDrawableAdapter,
                    arrayOf(
                        editorInteractionDrawableViewPager.animateAlpha(
                            ALPHA_OPAQUE,
                            ALPHA_TRANSPARENT
                        ),
                        editorInteractionDrawableViewPager.translateYAnimator(translateYValue)
                    )
                )
                .plusIf(
                    applyInterestAdapter,
                    arrayOf(
                        interactionInterestRecyclerView.animateAlpha(
                            ALPHA_OPAQUE,
                            ALPHA_TRANSPARENT
                        ),
                        interactionInterestRecyclerView.translateYAnimator(translateYValue)
                    )
                )
        }
    }

    /**
     * Shakes the widget by rotating it 0, -10, 10 and back to 0 degrees with a decelerating pace,
     * for a duration taken from resources.
     */
    private fun showInteractionViewInvalid() {
        ObjectAnimator.ofFloat(
            binding.editorInteractionViewContainer,
            View.ROTATION,
            0f,
            -10f,
            10f,
            0f
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = resources.getInteger(R.integer.interaction_invalid_animation_duration)
                .toLong()
        }.start()
    }

    /**
     * Forwards interest text to the view model; results return through the interestsData observer.
     */
    override fun sendQuery(query: String) {
        interactionViewModel.processQuery(query)
    }

    companion object {
        private const val ALPHA_TRANSPARENT = 0f
        private const val ALPHA_OPAQUE = 1f
        private const val ALPHA_HALF_OPAQUE = 0.5f

        const val TAG = "InteractionOnVideoFragment"

        /**
         * A null UUID starts a new interaction. The key must match the one previousEffect reads.
         */
        @JvmStatic
        fun newInstance(selectedEffectUuid: ParcelUuid?): InteractionOnVideoFragment =
            InteractionOnVideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_EFFECT_UUID", selectedEffectUuid)
                }
            }
    }
}
