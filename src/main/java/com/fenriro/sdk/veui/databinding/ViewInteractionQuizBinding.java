/*
 * Binds the quiz layout, rooted at a QuizView, to a RecyclerView for answers and an edit field for
 * the question. Either inflate overload makes a fresh root and passes it to bind. bind checks that
 * both children exist before building the object, so callers can use the public fields without
 * null checks.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.QuizView;

public final class ViewInteractionQuizBinding implements ViewBinding {
  @NonNull
  private final QuizView rootView;

  @NonNull
  public final RecyclerView answersRecyclerView;

  @NonNull
  public final AppCompatEditText quizQuestionEditView;

  /**
   * Private; bind supplies the arguments only after both lookups succeed.
   */
  private ViewInteractionQuizBinding(@NonNull QuizView rootView,
      @NonNull RecyclerView answersRecyclerView,
      @NonNull AppCompatEditText quizQuestionEditView) {
    this.rootView = rootView;
    this.answersRecyclerView = answersRecyclerView;
    this.quizQuestionEditView = quizQuestionEditView;
  }

  @Override
  @NonNull
  public QuizView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionQuizBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInteractionQuizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps the return value as the
    // inflated QuizView rather than the parent, which bind needs for its cast.
    View root = inflater.inflate(R.layout.view_interaction_quiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionQuizBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // The RecyclerView is looked up first, so a layout that lacks both views reports
      // answersRecyclerView.
      id = R.id.answersRecyclerView;
      RecyclerView answersRecyclerView = rootView.findViewById(id);
      if (answersRecyclerView == null) {
        break missingId;
      }

      id = R.id.quizQuestionEditView;
      AppCompatEditText quizQuestionEditView = rootView.findViewById(id);
      if (quizQuestionEditView == null) {
        break missingId;
      }

      return new ViewInteractionQuizBinding((QuizView) rootView, answersRecyclerView,
          quizQuestionEditView);
    }
    // Reached only through a break, with id holding the resource id of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
