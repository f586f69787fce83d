/*
 * Binds the views of one inflated layout to typed fields, among them a layout Barrier, two custom
 * widgets and a plain View used as a spacer. inflate creates the layout and hands its root to
 * bind, which looks up each required child by id in a fixed order and builds the holder through
 * the private constructor. bind either returns a holder with all nine fields set or throws, so no
 * caller sees a partly filled binding. The custom widget types are checked only by assignment: a
 * view of another class under the same id fails with ClassCastException rather than the
 * missing-view error.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.AutoSizeEditText;
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView;

/**
 * Holds the views of fragment_editor_text. editorTextParentView is the root itself, so it and getRoot() are the same
 * ConstraintLayout.
 */
public final class FragmentEditorTextBinding implements ViewBinding {
  /**
   * Kept private; callers reach the same object through getRoot() or editorTextParentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper that is itself a View, so it is required and found by
   * id like the others.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final EditorTextActionsView editorTextActionsView;

  @NonNull
  public final FrameLayout editorTextColorParentView;

  @NonNull
  public final RecyclerView editorTextColorRecyclerView;

  @NonNull
  public final AutoSizeEditText editorTextInputText;

  /**
   * Typed only as View, so any view class under this id is accepted.
   */
  @NonNull
  public final View editorTextKeyboardSpace;

  @NonNull
  public final ConstraintLayout editorTextParentView;

  @NonNull
  public final FrameLayout editorTextTypefaceParentView;

  @NonNull
  public final RecyclerView editorTextTypefaceRecyclerView;

  private FragmentEditorTextBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier bottomBarrier, @NonNull EditorTextActionsView editorTextActionsView, @NonNull FrameLayout editorTextColorParentView, @NonNull RecyclerView editorTextColorRecyclerView, @NonNull AutoSizeEditText editorTextInputText, @NonNull View editorTextKeyboardSpace, @NonNull ConstraintLayout editorTextParentView, @NonNull FrameLayout editorTextTypefaceParentView, @NonNull RecyclerView editorTextTypefaceRecyclerView) {
    this.rootView = rootView;
    this.bottomBarrier = bottomBarrier;
    this.editorTextActionsView = editorTextActionsView;
    this.editorTextColorParentView = editorTextColorParentView;
    this.editorTextColorRecyclerView = editorTextColorRecyclerView;
    this.editorTextInputText = editorTextInputText;
    this.editorTextKeyboardSpace = editorTextKeyboardSpace;
    this.editorTextParentView = editorTextParentView;
    this.editorTextTypefaceParentView = editorTextTypefaceParentView;
    this.editorTextTypefaceRecyclerView = editorTextTypefaceRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches by hand below; passing parent still lets the
    // inflater build layout params that suit that container.
    View root = inflater.inflate(R.layout.fragment_editor_text, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorTextBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so breaking out leaves id naming the first
    // missing view; with both bottomBarrier and editorTextTypefaceRecyclerView absent, only
    // bottomBarrier is reported.
    missingId: {
      id = R.id.bottomBarrier;
      Barrier bottomBarrier = rootView.findViewById(id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.editorTextActionsView;
      EditorTextActionsView editorTextActionsView = rootView.findViewById(id);
      if (editorTextActionsView == null) {
        break missingId;
      }

      id = R.id.editorTextColorParentView;
      FrameLayout editorTextColorParentView = rootView.findViewById(id);
      if (editorTextColorParentView == null) {
        break missingId;
      }

      id = R.id.editorTextColorRecyclerView;
      RecyclerView editorTextColorRecyclerView = rootView.findViewById(id);
      if (editorTextColorRecyclerView == null) {
        break missingId;
      }

      id = R.id.editorTextInputText;
      AutoSizeEditText editorTextInputText = rootView.findViewById(id);
      if (editorTextInputText == null) {
        break missingId;
      }

      id = R.id.editorTextKeyboardSpace;
      View editorTextKeyboardSpace = rootView.findViewById(id);
      if (editorTextKeyboardSpace == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here, after six lookups have passed and before the last two run.
      ConstraintLayout editorTextParentView = (ConstraintLayout) rootView;

      id = R.id.editorTextTypefaceParentView;
      FrameLayout editorTextTypefaceParentView = rootView.findViewById(id);
      if (editorTextTypefaceParentView == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceRecyclerView;
      RecyclerView editorTextTypefaceRecyclerView = rootView.findViewById(id);
      if (editorTextTypefaceRecyclerView == null) {
        break missingId;
      }

      return new FragmentEditorTextBinding((ConstraintLayout) rootView, bottomBarrier, editorTextActionsView, editorTextColorParentView, editorTextColorRecyclerView, editorTextInputText, editorTextKeyboardSpace, editorTextParentView, editorTextTypefaceParentView, editorTextTypefaceRecyclerView);
    }
    // Reached only through a break; getResourceName turns the stored id into its resource name,
    // and the failure surfaces as a NullPointerException naming it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
