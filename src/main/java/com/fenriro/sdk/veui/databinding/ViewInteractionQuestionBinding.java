/*
 * Binds the question layout, rooted at a QuestionView, to its answer and question edit fields. The
 * inflate overloads create the root and hand it to bind. bind finds both fields among the root and
 * its descendants and fails at once if either is missing.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.QuestionView;

public final class ViewInteractionQuestionBinding implements ViewBinding {
  @NonNull
  private final QuestionView rootView;

  @NonNull
  public final EditText answerEditView;

  @NonNull
  public final EditText questionEditView;

  /**
   * Reachable only through bind, so both edit fields are known to be present.
   */
  private ViewInteractionQuestionBinding(@NonNull QuestionView rootView,
      @NonNull EditText answerEditView, @NonNull EditText questionEditView) {
    this.rootView = rootView;
    this.answerEditView = answerEditView;
    this.questionEditView = questionEditView;
  }

  @Override
  @NonNull
  public QuestionView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInteractionQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the one-argument inflate, parent is null and attachToParent is false, so the view is
    // created detached and with no parent layout params.
    View root = inflater.inflate(R.layout.view_interaction_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionQuestionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.answerEditView;
      EditText answerEditView = rootView.findViewById(id);
      if (answerEditView == null) {
        break missingId;
      }

      // Checked second, so when both fields are missing the exception reports answerEditView.
      id = R.id.questionEditView;
      EditText questionEditView = rootView.findViewById(id);
      if (questionEditView == null) {
        break missingId;
      }

      // When the root is not a QuestionView, this throws ClassCastException rather than the
      // NullPointerException below.
      return new ViewInteractionQuestionBinding((QuestionView) rootView, answerEditView, questionEditView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
