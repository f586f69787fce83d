/*
 * Builds the editor's column of action buttons and keeps their look in step with the editor's
 * applied-effects state. On construction it inflates its layout into itself, gives each button its
 * off and on icons (plus a disabled icon for some), and then places the icon container against a
 * guideline that runs through the centre of the first icon. After that, callers pass each new
 * state to applyEffectsState to mark buttons active, inactive or disabled. The setSupports methods
 * show or hide single buttons; only the captions button's visibility is also reset on every
 * applyEffectsState call.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.ext.getDimensionFromOuterStyle
import com.fenriro.sdk.core.ui.ext.getIntFromOuterStyle
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorActionsBinding
import com.fenriro.sdk.veui.ui.editor.EditorViewModel

/**
 * EditorActionsViews contains configurable action panels ([TitledImageView] in most cases)
 * that used to invoke some actions and also operate the panel state.
 *
 * In order to control the behavior use [EditorActionsView.applyEffectsState], which signalize whether
 * managed effect actions should be shown as active or disabled.
 * Icons are aligned depending on the description position of the outer editor action button style.
 *
 * Also the display of an action can be controlled by appropriate invocation of
 * [EditorActionsView.setSupportsAutoCut] method and the like. Otherwise, it always will be
 * a default visibility, that defined in layout.
 */
@SuppressLint("CustomViewStyleable")
internal class EditorActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The two-argument inflate adds the layout's views straight into this ConstraintLayout, so the
     * views and guideline that alignIcons constrains are direct children of this view.
     */
    val binding: ViewEditorActionsBinding = ViewEditorActionsBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Only the attributes passed in are read, with no default style; the array must stay open
        // until every icon lookup is done and is recycled at the end of init.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditorActionsView)

        binding.run {
            // Each call passes the off icon first and the on icon second; a missing attribute
            // falls back to the default drawable through getIconOrDefault.
            editorLutsEffectsBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_color_effect_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_color_effect_on)
            )
            editorVisualEffectsBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_visual_effect_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_visual_effect_on)
            )
            // Time, music and captions also get a disabled icon, because applyEffectsState
            // disables these three while auto-cut is present.
            editorTimeEffectsBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_time_effect_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_time_effect_on),
                R.drawable.ic_time_disabled
            )
            editorMusicBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_music_effect_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_music_effect_on),
                R.drawable.ic_music_disabled
            )
            editorTextBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_text_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_text_on)
            )
            // Captions icons are fixed drawables and cannot be changed through attributes.
            editorCaptionsBtn.initStateIcons(
                R.drawable.ic_captions_off,
                R.drawable.ic_captions_on,
                R.drawable.ic_captions_disabled
            )
            editorStickersBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_sticker_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_sticker_on)
            )
            editorInteractionsBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_interactions_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_interactions_on)
            )
            editorMaskEffectsBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_masks_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_masks_on)
            )
            editorBlurEffectsBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_blur_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_blur_on)
            )
            editorAutoCutBtn.initStateIcons(
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_auto_cut_off),
                getIconOrDefault(typedArray, R.styleable.EditorActionsView_editor_act_icon_auto_cut_on)
            )
        }

        // The width comes from the iconWidth item of the theme's editorActionButtonStyle and falls
        // back to action_icon_size when that style does not set it.
        val iconWidth: Int = context.getDimensionFromOuterStyle(
            R.attr.editorActionButtonStyle,
            R.attr.iconWidth,
            context.resources.getDimensionPixelSize(R.dimen.action_icon_size)
        )
        // Worked example: a margin of 16px and an icon width of 48px put the guideline at 16 + 24
        // = 40px; integer division rounds odd widths down, so a width of 45 adds 22.
        val iconsStartMargin: Int = context.resources.getDimensionPixelSize(R.dimen.editor_action_icon_start_margin)

        // Guideline goes through the center of the first icon
        binding.guidelineLeft.setGuidelineBegin(iconsStartMargin + iconWidth / 2)

        // The description position is stored as an int id with NONE's id as the fallback, then
        // mapped back to the enum, so the icons are aligned by the button style rather than by
        // this view's own attributes.
        val descriptionStyle = context.getIntFromOuterStyle(
            R.attr.editorActionButtonStyle,
            R.attr.descriptionPosition,
            TitledImageView.DescriptionPosition.NONE
                .id
        )
        val position: TitledImageView.DescriptionPosition =
            TitledImageView.DescriptionPosition.getFromId(descriptionStyle)

        // Alignment runs after the guideline is positioned, because both branches of alignIcons
        // attach the container to that guideline.
        alignIcons(position)
        typedArray.recycle()
    }

    /**
     * Auto-cut takes precedence over captions, music and time. When containsAutoCutState is true,
     * those three are disabled even if, for example, containsMusic is also true. Otherwise each of
     * them follows its own flag. The other buttons always follow their flags, whatever the
     * auto-cut state.
     */
    fun applyEffectsState(state: EditorViewModel.AppliedEffectsState) {
        binding.run {

            if (state.containsAutoCutState) {
                editorCaptionsBtn.disable()
                editorMusicBtn.disable()
                editorTimeEffectsBtn.disable()
            } else {
                editorCaptionsBtn.setActive(state.containsCaptions)
                editorMusicBtn.setActive(state.containsMusic)
                editorTimeEffectsBtn.setActive(state.containsTime)
            }

            // Captions visibility is set from the state on every call, so it can only be changed
            // through the state.
            editorCaptionsBtn.isVisible = state.showCaptions
            // The auto-cut button itself shows as active whenever the auto-cut state is present.
            editorAutoCutBtn.setActive(state.containsAutoCutState)
            editorLutsEffectsBtn.setActive(state.containsColor)
            editorVisualEffectsBtn.setActive(state.containsVisual)
            editorMaskEffectsBtn.setActive(state.containsMask)
            editorTextBtn.setActive(state.containsText)
            editorStickersBtn.setActive(state.containsSticker)
            editorInteractionsBtn.setActive(state.containsInteraction)
            editorBlurEffectsBtn.setActive(state.containsBlur)
        }
    }

    @Suppress("KDocUnresolvedReference")
    /**
     * Dynamically change the visibility of short cut buttons. If we want to prohibit the use of a certain function,
     * this method is used. For example, if we want to prohibit the add music function, we will call
     * [setSupportsMusicMixer(false)]
     */

    fun setSupportsAutoCut(value: Boolean) {
        // The setSupports methods change visibility only; a hidden button keeps its active or
        // disabled look, and later applyEffectsState calls do not make it visible again.
        binding.editorAutoCutBtn.isVisible = value
    }

    fun setSupportsBlurEffects(value: Boolean) {
        binding.editorBlurEffectsBtn.isVisible = value
    }

    fun setSupportsColorEffects(value: Boolean) {
        binding.editorLutsEffectsBtn.isVisible = value
    }

    fun setSupportsConfigView(value: Boolean) {
        // The config button gets no state icons in init, and applyEffectsState never touches it;
        // visibility is its only setting here.
        binding.editorViewConfigBtn.isVisible = value
    }

    fun setSupportsInteractions(value: Boolean) {
        binding.editorInteractionsBtn.isVisible = value
    }

    fun setSupportsMaskEffects(value: Boolean) {
        binding.editorMaskEffectsBtn.isVisible = value
    }

    fun setSupportsMusicMixer(value: Boolean) {
        binding.editorMusicBtn.isVisible = value
    }

    fun setSupportsStickers(value: Boolean) {
        binding.editorStickersBtn.isVisible = value
    }

    fun setSupportsTextOnVideo(value: Boolean) {
        binding.editorTextBtn.isVisible = value
    }

    fun setSupportsTimeEffects(value: Boolean) {
        binding.editorTimeEffectsBtn.isVisible = value
    }

    fun setSupportsVisualEffects(value: Boolean) {
        binding.editorVisualEffectsBtn.isVisible = value
    }

    /**
     * The constraint set is cloned from this layout's current constraints so that only the
     * container's connections change, and applyTo writes them back. With BOTTOM, the container's
     * start and end are both tied to the zero-width guideline, which centres it on the first
     * icon's axis.
     */
    private fun alignIcons(position: TitledImageView.DescriptionPosition) {
        val constraintSet: ConstraintSet
        binding.run {
            when (position) {
                TitledImageView.DescriptionPosition.BOTTOM -> {
                    iconsContainer.gravity = Gravity.CENTER
                    constraintSet = ConstraintSet().apply {
                        clone(this@EditorActionsView)
                        connect(
                            iconsContainer.id, ConstraintSet.END,
                            guidelineLeft.id, ConstraintSet.END
                        )
                    }
                }
                else -> {
                    // Every position other than BOTTOM, NONE included, gets a start-aligned
                    // container tied to the guideline on its start side only.
                    iconsContainer.gravity = Gravity.START
                    constraintSet = ConstraintSet()
                    constraintSet.clone(this@EditorActionsView)
                }
            }
        }

        binding.run {
            // Both branches need this start connection, so it is added after the branch choice.
            constraintSet.connect(
                iconsContainer.id, ConstraintSet.START,
                guidelineLeft.id, ConstraintSet.START
            )
        }
        constraintSet.applyTo(this@EditorActionsView)
    }

    private fun getIconOrDefault(typedArray: TypedArray, iconIndex: Int): Int {
        // getResourceId returns the fallback when the attribute is not set or is not a resource
        // reference, so every button always gets some drawable id.
        return typedArray.getResourceId(iconIndex, R.drawable.ic_default)
    }

}
