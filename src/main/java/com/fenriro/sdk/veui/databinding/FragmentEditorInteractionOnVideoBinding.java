/*
 * Binds the views of the fragment_editor_interaction_on_video layout to typed fields. inflate
 * inflates the layout without attaching it, adds it to the parent when asked, then calls bind.
 * bind looks up each required view by id and builds the binding, or throws when one is missing.
 * The root must be a ConstraintLayout, because it is cast and stored both as the root and as
 * editorRootView.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.NonSwipeableViewPager;

/**
 * Holds the views of fragment_editor_interaction_on_video. editorRootView is the root itself, so it and getRoot() are the same
 * ConstraintLayout.
 */
public final class FragmentEditorInteractionOnVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View editorInteractionFadeView;

  @NonNull
  public final TextView editorInteractionCancelBtn;

  @NonNull
  public final TextView editorInteractionDoneBtn;

  @NonNull
  public final NonSwipeableViewPager editorInteractionDrawableViewPager;

  @NonNull
  public final FrameLayout editorInteractionViewContainer;

  @NonNull
  public final ConstraintLayout editorRootView;

  @NonNull
  public final RecyclerView interactionInterestRecyclerView;

  /**
   * Called only from bind, after every view has been found, so no field is null.
   */
  private FragmentEditorInteractionOnVideoBinding(@NonNull ConstraintLayout rootView, @NonNull View editorInteractionFadeView, @NonNull TextView editorInteractionCancelBtn, @NonNull TextView editorInteractionDoneBtn, @NonNull NonSwipeableViewPager editorInteractionDrawableViewPager, @NonNull FrameLayout editorInteractionViewContainer, @NonNull ConstraintLayout editorRootView, @NonNull RecyclerView interactionInterestRecyclerView) {
    this.rootView = rootView;
    this.editorInteractionFadeView = editorInteractionFadeView;
    this.editorInteractionCancelBtn = editorInteractionCancelBtn;
    this.editorInteractionDoneBtn = editorInteractionDoneBtn;
    this.editorInteractionDrawableViewPager = editorInteractionDrawableViewPager;
    this.editorInteractionViewContainer = editorInteractionViewContainer;
    this.editorRootView = editorRootView;
    this.interactionInterestRecyclerView = interactionInterestRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout parameters are not resolved against one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent still supplies layout parameters, but attaching is done separately so that the
    // inflated root, not the parent, is what gets bound. attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor_interaction_on_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding bind(@NonNull View rootView) {
    // Holds the id of the last lookup, so the error can name the view that was missing.
    int id;
    // Any missing view breaks out of this labeled block to the throw below; getting through it
    // returns the binding.
    missingId: {
      id = R.id.editorInteractionFadeView;
      View editorInteractionFadeView = rootView.findViewById(id);
      if (editorInteractionFadeView == null) {
        break missingId;
      }

      id = R.id.editorInteractionCancelBtn;
      TextView editorInteractionCancelBtn = rootView.findViewById(id);
      if (editorInteractionCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDoneBtn;
      TextView editorInteractionDoneBtn = rootView.findViewById(id);
      if (editorInteractionDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDrawableViewPager;
      NonSwipeableViewPager editorInteractionDrawableViewPager = rootView.findViewById(id);
      if (editorInteractionDrawableViewPager == null) {
        break missingId;
      }

      id = R.id.editorInteractionViewContainer;
      FrameLayout editorInteractionViewContainer = rootView.findViewById(id);
      if (editorInteractionViewContainer == null) {
        break missingId;
      }

      // The root itself, with no lookup; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout editorRootView = (ConstraintLayout) rootView;

      id = R.id.interactionInterestRecyclerView;
      RecyclerView interactionInterestRecyclerView = rootView.findViewById(id);
      if (interactionInterestRecyclerView == null) {
        break missingId;
      }

      return new FragmentEditorInteractionOnVideoBinding((ConstraintLayout) rootView, editorInteractionFadeView, editorInteractionCancelBtn, editorInteractionDoneBtn, editorInteractionDrawableViewPager, editorInteractionViewContainer, editorRootView, interactionInterestRecyclerView);
    }
    // getResourceName gives the full resource name in the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException carrying that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
