/*
 * Holds typed references to the views of the item_quiz layout: an answer text field, a selection
 * image and a delete image inside a ConstraintLayout root. Both inflate overloads end in bind, and
 * bind alone calls the constructor. bind finds the three children by id and throws at the first
 * that is absent, so every field of a returned binding is non-null.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ItemQuizBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText answerEditView;

  @NonNull
  public final AppCompatImageView answerSelectionView;

  @NonNull
  public final ImageView deleteImageView;

  private ItemQuizBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText answerEditView,
      @NonNull AppCompatImageView answerSelectionView, @NonNull ImageView deleteImageView) {
    this.rootView = rootView;
    this.answerEditView = answerEditView;
    this.answerSelectionView = answerSelectionView;
    this.deleteImageView = deleteImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuizBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the root its layout params, and attaching is left to addView below. A true
    // attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.item_quiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuizBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported.
    int id;
    // Lookups run in this order: edit text, selection image, delete image. For example, if the
    // selection and delete images are both missing, id still holds R.id.answerSelectionView when
    // the block is left, and only that view is named.
    missingId: {
      id = R.id.answerEditView;
      AppCompatEditText answerEditView = rootView.findViewById(id);
      if (answerEditView == null) {
        break missingId;
      }

      id = R.id.answerSelectionView;
      AppCompatImageView answerSelectionView = rootView.findViewById(id);
      if (answerSelectionView == null) {
        break missingId;
      }

      id = R.id.deleteImageView;
      ImageView deleteImageView = rootView.findViewById(id);
      if (deleteImageView == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A missing child is therefore reported
      // before a root of the wrong type would throw ClassCastException.
      return new ItemQuizBinding((ConstraintLayout) rootView, answerEditView, answerSelectionView,
          deleteImageView);
    }
    // getResourceName converts the numeric id into its full resource name for the message, and
    // throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
