/*
 * Binds the editor's action bar: eleven TitledImageView buttons, two TextView buttons, a Guideline
 * and a LinearLayout container, all found by id below a parent view. The layout is inflated
 * straight into a parent supplied by the caller, and that parent becomes the binding's root.
 * getRoot therefore returns the view passed to bind, not a view created by inflation. bind walks
 * the fifteen ids in the alphabetical order of their field names. It stops at the first null
 * lookup and throws a NullPointerException naming that id, and it builds a binding only when all
 * fifteen views are found.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.fenriro.sdk.veui.R;

public final class ViewEditorActionsBinding implements ViewBinding {
    /**
     * The view given to bind; after inflate, this is the parent ViewGroup, not a view created from
     * the layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TitledImageView editorAutoCutBtn;

    @NonNull
    public final TitledImageView editorBlurEffectsBtn;

    @NonNull
    public final TitledImageView editorCaptionsBtn;

    @NonNull
    public final TitledImageView editorInteractionsBtn;

    @NonNull
    public final TitledImageView editorLutsEffectsBtn;

    @NonNull
    public final TitledImageView editorMaskEffectsBtn;

    @NonNull
    public final TitledImageView editorMusicBtn;

    /**
     * One of the two actions typed as TextView rather than TitledImageView; the other is
     * editorViewConfigBtn.
     */
    @NonNull
    public final TextView editorNextButton;

    @NonNull
    public final TitledImageView editorStickersBtn;

    @NonNull
    public final TitledImageView editorTextBtn;

    @NonNull
    public final TitledImageView editorTimeEffectsBtn;

    @NonNull
    public final TextView editorViewConfigBtn;

    @NonNull
    public final TitledImageView editorVisualEffectsBtn;

    /**
     * Held like the clickable views, so it must also be present under its id, or bind fails.
     */
    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final LinearLayout iconsContainer;

    /**
     * Private and positional: eleven parameters share the type TitledImageView, so arguments
     * passed in the wrong order would still compile and would bind views to the wrong fields.
     */
    private ViewEditorActionsBinding(@NonNull View rootView,
            @NonNull TitledImageView editorAutoCutBtn,
            @NonNull TitledImageView editorBlurEffectsBtn,
            @NonNull TitledImageView editorCaptionsBtn,
            @NonNull TitledImageView editorInteractionsBtn,
            @NonNull TitledImageView editorLutsEffectsBtn,
            @NonNull TitledImageView editorMaskEffectsBtn, @NonNull TitledImageView editorMusicBtn,
            @NonNull TextView editorNextButton, @NonNull TitledImageView editorStickersBtn,
            @NonNull TitledImageView editorTextBtn,
            @NonNull TitledImageView editorTimeEffectsBtn,
            @NonNull TextView editorViewConfigBtn,
            @NonNull TitledImageView editorVisualEffectsBtn, @NonNull Guideline guidelineLeft,
            @NonNull LinearLayout iconsContainer) {
        this.rootView = rootView;
        this.editorAutoCutBtn = editorAutoCutBtn;
        this.editorBlurEffectsBtn = editorBlurEffectsBtn;
        this.editorCaptionsBtn = editorCaptionsBtn;
        this.editorInteractionsBtn = editorInteractionsBtn;
        this.editorLutsEffectsBtn = editorLutsEffectsBtn;
        this.editorMaskEffectsBtn = editorMaskEffectsBtn;
        this.editorMusicBtn = editorMusicBtn;
        this.editorNextButton = editorNextButton;
        this.editorStickersBtn = editorStickersBtn;
        this.editorTextBtn = editorTextBtn;
        this.editorTimeEffectsBtn = editorTimeEffectsBtn;
        this.editorViewConfigBtn = editorViewConfigBtn;
        this.editorVisualEffectsBtn = editorVisualEffectsBtn;
        this.guidelineLeft = guidelineLeft;
        this.iconsContainer = iconsContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEditorActionsBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The check runs at runtime despite @NonNull; a null parent is rejected with the message
        // "parent" before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // This inflate overload attaches the content to parent, so the lookups below search
        // parent's subtree instead of a separate root.
        inflater.inflate(R.layout.view_editor_actions, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewEditorActionsBinding bind(@NonNull View rootView) {
        // On a missing view, control leaves the block with its id in `id`.
        int id;
        missingId: {
            // Each lookup sets id before searching, so when a break is taken, id is exactly the id
            // that was not found.
            id = R.id.editorAutoCutBtn;
            TitledImageView editorAutoCutBtn = rootView.findViewById(id);
            if (editorAutoCutBtn == null) {
                break missingId;
            }

            id = R.id.editorBlurEffectsBtn;
            TitledImageView editorBlurEffectsBtn = rootView.findViewById(id);
            if (editorBlurEffectsBtn == null) {
                break missingId;
            }

            id = R.id.editorCaptionsBtn;
            TitledImageView editorCaptionsBtn = rootView.findViewById(id);
            if (editorCaptionsBtn == null) {
                break missingId;
            }

            id = R.id.editorInteractionsBtn;
            TitledImageView editorInteractionsBtn = rootView.findViewById(id);
            if (editorInteractionsBtn == null) {
                break missingId;
            }

            id = R.id.editorLutsEffectsBtn;
            TitledImageView editorLutsEffectsBtn = rootView.findViewById(id);
            if (editorLutsEffectsBtn == null) {
                break missingId;
            }

            id = R.id.editorMaskEffectsBtn;
            TitledImageView editorMaskEffectsBtn = rootView.findViewById(id);
            if (editorMaskEffectsBtn == null) {
                break missingId;
            }

            id = R.id.editorMusicBtn;
            TitledImageView editorMusicBtn = rootView.findViewById(id);
            if (editorMusicBtn == null) {
                break missingId;
            }

            // findViewById is generic, so the assignment adds a cast to TextView; a view of an
            // incompatible class under this id would throw ClassCastException rather than a
            // missing-view exception.
            id = R.id.editorNextButton;
            TextView editorNextButton = rootView.findViewById(id);
            if (editorNextButton == null) {
                break missingId;
            }

            id = R.id.editorStickersBtn;
            TitledImageView editorStickersBtn = rootView.findViewById(id);
            if (editorStickersBtn == null) {
                break missingId;
            }

            id = R.id.editorTextBtn;
            TitledImageView editorTextBtn = rootView.findViewById(id);
            if (editorTextBtn == null) {
                break missingId;
            }

            id = R.id.editorTimeEffectsBtn;
            TitledImageView editorTimeEffectsBtn = rootView.findViewById(id);
            if (editorTimeEffectsBtn == null) {
                break missingId;
            }

            id = R.id.editorViewConfigBtn;
            TextView editorViewConfigBtn = rootView.findViewById(id);
            if (editorViewConfigBtn == null) {
                break missingId;
            }

            id = R.id.editorVisualEffectsBtn;
            TitledImageView editorVisualEffectsBtn = rootView.findViewById(id);
            if (editorVisualEffectsBtn == null) {
                break missingId;
            }

            // Guidelines are looked up like any other child; if the layout lacks this id, bind
            // fails even though every button was found.
            id = R.id.guidelineLeft;
            Guideline guidelineLeft = rootView.findViewById(id);
            if (guidelineLeft == null) {
                break missingId;
            }

            // Last check; reaching the constructor means all fifteen lookups returned non-null.
            id = R.id.iconsContainer;
            LinearLayout iconsContainer = rootView.findViewById(id);
            if (iconsContainer == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order one for one; because many
            // share a type, this order must be kept in step with the constructor by hand.
            return new ViewEditorActionsBinding(rootView, editorAutoCutBtn, editorBlurEffectsBtn,
                    editorCaptionsBtn, editorInteractionsBtn, editorLutsEffectsBtn,
                    editorMaskEffectsBtn, editorMusicBtn, editorNextButton, editorStickersBtn,
                    editorTextBtn, editorTimeEffectsBtn, editorViewConfigBtn, editorVisualEffectsBtn,
                    guidelineLeft, iconsContainer);
        }
        // For example, if the first six buttons are found and editorMusicBtn is not, id holds
        // R.id.editorMusicBtn, so that resource name appears in the message and the later eight
        // ids are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
