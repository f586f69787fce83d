package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Binding for the delete confirmation dialog, whose root is a ConstraintLayout. All fields are
 * non-null once bind returns.
 */
public final class CaptionsDeleteDialogFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView deleteAllButton;

  @NonNull
  public final TextView deleteSelectedButton;

  @NonNull
  public final Guideline leftGuideline;

  /**
   * Same instance as rootView. It is taken from the root by cast, not looked up by id.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView textView;

  public CaptionsDeleteDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelButton, @NonNull TextView deleteAllButton,
      @NonNull TextView deleteSelectedButton, @NonNull Guideline leftGuideline,
      @NonNull ConstraintLayout main, @NonNull Guideline rightGuideline,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.deleteAllButton = deleteAllButton;
    this.deleteSelectedButton = deleteSelectedButton;
    this.leftGuideline = leftGuideline;
    this.main = main;
    this.rightGuideline = rightGuideline;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so parent only supplies layout params. Passing
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(LayoutIds.captions_delete_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.alertCancelButton;
      TextView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ViewIds.alertDeleteAllButton;
      TextView deleteAllButton = rootView.findViewById(id);
      if (deleteAllButton == null) {
        break missingId;
      }

      id = ViewIds.alertDeleteSelectedButton;
      TextView deleteSelectedButton = rootView.findViewById(id);
      if (deleteSelectedButton == null) {
        break missingId;
      }

      id = ViewIds.leftGuideline;
      Guideline leftGuideline = rootView.findViewById(id);
      if (leftGuideline == null) {
        break missingId;
      }

      // This cast sits between lookups. A root that is not a ConstraintLayout throws
      // ClassCastException only after the first four views were found. A missing earlier view is
      // reported first.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = ViewIds.rightGuideline;
      Guideline rightGuideline = rootView.findViewById(id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = ViewIds.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      return new CaptionsDeleteDialogFragmentBinding((ConstraintLayout) rootView, cancelButton,
          deleteAllButton, deleteSelectedButton, leftGuideline, main, rightGuideline, textView);
    }
    // id holds the last lookup attempted, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
