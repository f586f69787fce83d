/*
 * Binds the views of one inflated layout to typed fields. inflate creates the layout and hands its
 * root to bind, which looks up each required child by id and builds the holder through the private
 * constructor. bind either returns a holder with every field set or throws, so callers never get a
 * partly filled binding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of fragment_editor_interactions. editorInteractionsParentView is the root itself, so it and getRoot() are the same
 * ConstraintLayout.
 */
public final class FragmentEditorInteractionsBinding implements ViewBinding {
  /**
   * Kept private; callers reach the same object through getRoot() or the parent-view field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editorInteractionsCloseBtn;

  @NonNull
  public final TextView editorInteractionsDesc;

  @NonNull
  public final ConstraintLayout editorInteractionsParentView;

  @NonNull
  public final RecyclerView editorInteractionsRecyclerView;

  @NonNull
  public final TextView editorInteractionsTitle;

  private FragmentEditorInteractionsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView editorInteractionsCloseBtn, @NonNull TextView editorInteractionsDesc, @NonNull ConstraintLayout editorInteractionsParentView, @NonNull RecyclerView editorInteractionsRecyclerView, @NonNull TextView editorInteractionsTitle) {
    this.rootView = rootView;
    this.editorInteractionsCloseBtn = editorInteractionsCloseBtn;
    this.editorInteractionsDesc = editorInteractionsDesc;
    this.editorInteractionsParentView = editorInteractionsParentView;
    this.editorInteractionsRecyclerView = editorInteractionsRecyclerView;
    this.editorInteractionsTitle = editorInteractionsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorInteractionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorInteractionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false here and attaches by hand below; passing parent still lets the
    // inflater build layout params that suit that container.
    View root = inflater.inflate(R.layout.fragment_editor_interactions, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorInteractionsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so a break out of this block leaves id
    // naming the first missing view for the message below.
    missingId: {
      id = R.id.editorInteractionsCloseBtn;
      ImageView editorInteractionsCloseBtn = rootView.findViewById(id);
      if (editorInteractionsCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionsDesc;
      TextView editorInteractionsDesc = rootView.findViewById(id);
      if (editorInteractionsDesc == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here, after the first two lookups have already passed.
      ConstraintLayout editorInteractionsParentView = (ConstraintLayout) rootView;

      id = R.id.editorInteractionsRecyclerView;
      RecyclerView editorInteractionsRecyclerView = rootView.findViewById(id);
      if (editorInteractionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.editorInteractionsTitle;
      TextView editorInteractionsTitle = rootView.findViewById(id);
      if (editorInteractionsTitle == null) {
        break missingId;
      }

      return new FragmentEditorInteractionsBinding((ConstraintLayout) rootView, editorInteractionsCloseBtn, editorInteractionsDesc, editorInteractionsParentView, editorInteractionsRecyclerView, editorInteractionsTitle);
    }
    // Reached only through a break; getResourceName turns the stored id into its resource name,
    // and the failure surfaces as a NullPointerException naming it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
