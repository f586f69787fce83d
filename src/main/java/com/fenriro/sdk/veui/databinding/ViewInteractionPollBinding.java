/*
 * Binds the poll layout, whose root must be a PollView, to typed references for a spacer, a
 * guideline and three edit fields. Inflation goes through bind, which looks up the five ids in a
 * fixed order. It either builds the binding from all five or throws, naming the id it could not
 * find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.PollView;

public final class ViewInteractionPollBinding implements ViewBinding {
  @NonNull
  private final PollView rootView;

  @NonNull
  public final Space pollCenterSpace;

  @NonNull
  public final Guideline pollGuideline;

  @NonNull
  public final AppCompatEditText pollNegativeEditView;

  @NonNull
  public final AppCompatEditText pollPositiveEditView;

  @NonNull
  public final AppCompatEditText pollQuestionView;

  private ViewInteractionPollBinding(@NonNull PollView rootView, @NonNull Space pollCenterSpace,
      @NonNull Guideline pollGuideline, @NonNull AppCompatEditText pollNegativeEditView,
      @NonNull AppCompatEditText pollPositiveEditView,
      @NonNull AppCompatEditText pollQuestionView) {
    this.rootView = rootView;
    this.pollCenterSpace = pollCenterSpace;
    this.pollGuideline = pollGuideline;
    this.pollNegativeEditView = pollNegativeEditView;
    this.pollPositiveEditView = pollPositiveEditView;
    this.pollQuestionView = pollQuestionView;
  }

  @Override
  @NonNull
  public PollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionPollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInteractionPollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only produces the root's layout params. Attaching happens
    // separately, so the returned root is always the inflated view and not the parent.
    View root = inflater.inflate(R.layout.view_interaction_poll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionPollBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // Lookups run in field order. If both pollGuideline and pollQuestionView are absent, the
      // break happens at pollGuideline and the exception names only that id.
      id = R.id.pollCenterSpace;
      Space pollCenterSpace = rootView.findViewById(id);
      if (pollCenterSpace == null) {
        break missingId;
      }

      id = R.id.pollGuideline;
      Guideline pollGuideline = rootView.findViewById(id);
      if (pollGuideline == null) {
        break missingId;
      }

      id = R.id.pollNegativeEditView;
      AppCompatEditText pollNegativeEditView = rootView.findViewById(id);
      if (pollNegativeEditView == null) {
        break missingId;
      }

      id = R.id.pollPositiveEditView;
      AppCompatEditText pollPositiveEditView = rootView.findViewById(id);
      if (pollPositiveEditView == null) {
        break missingId;
      }

      id = R.id.pollQuestionView;
      AppCompatEditText pollQuestionView = rootView.findViewById(id);
      if (pollQuestionView == null) {
        break missingId;
      }

      return new ViewInteractionPollBinding((PollView) rootView, pollCenterSpace, pollGuideline,
          pollNegativeEditView, pollPositiveEditView, pollQuestionView);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message names
    // the view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
