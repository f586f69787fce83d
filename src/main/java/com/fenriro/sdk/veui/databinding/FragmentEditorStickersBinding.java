/*
 * Binds the views of one inflated layout to typed fields, including a nested binding for an
 * included layout. inflate creates the layout and hands its root to bind, which looks up each
 * required child by id in a fixed order and builds the holder through the private constructor.
 * bind either returns a holder with every field set or throws, so no caller sees a partly filled
 * binding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.EditorSearchView;
import com.fenriro.sdk.veui.R;

/**
 * Holds the views of fragment_editor_stickers. stickersParentView is the root itself, so it and getRoot() are the same
 * ConstraintLayout.
 */
public final class FragmentEditorStickersBinding implements ViewBinding {
  /**
   * Kept private; callers reach the same object through getRoot() or stickersParentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout editorStickersContentParentView;

  @NonNull
  public final ViewNoConnectionBinding editorStickersNoConnection;

  @NonNull
  public final TextView editorStickersNoStickers;

  @NonNull
  public final RecyclerView editorStickersRv;

  @NonNull
  public final EditorSearchView editorStickersSearch;

  @NonNull
  public final ConstraintLayout stickersParentView;

  private FragmentEditorStickersBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout editorStickersContentParentView, @NonNull ViewNoConnectionBinding editorStickersNoConnection, @NonNull TextView editorStickersNoStickers, @NonNull RecyclerView editorStickersRv, @NonNull EditorSearchView editorStickersSearch, @NonNull ConstraintLayout stickersParentView) {
    this.rootView = rootView;
    this.editorStickersContentParentView = editorStickersContentParentView;
    this.editorStickersNoConnection = editorStickersNoConnection;
    this.editorStickersNoStickers = editorStickersNoStickers;
    this.editorStickersRv = editorStickersRv;
    this.editorStickersSearch = editorStickersSearch;
    this.stickersParentView = stickersParentView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches by hand below; passing parent still lets the
    // inflater build layout params that suit that container.
    View root = inflater.inflate(R.layout.fragment_editor_stickers, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorStickersBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so breaking out leaves id naming the first
    // missing view; the order of the steps decides which view is reported when several are absent.
    missingId: {
      id = R.id.editorStickersContentParentView;
      ConstraintLayout editorStickersContentParentView = rootView.findViewById(id);
      if (editorStickersContentParentView == null) {
        break missingId;
      }

      id = R.id.editorStickersNoConnection;
      // The included layout is found as a plain View, its own root, and only then wrapped in its
      // binding.
      View editorStickersNoConnection = rootView.findViewById(id);
      if (editorStickersNoConnection == null) {
        break missingId;
      }
      // The field keeps this nested binding rather than the raw view, so callers reach the
      // included layout's children through editorStickersNoConnection.
      ViewNoConnectionBinding binding_editorStickersNoConnection = ViewNoConnectionBinding.bind(editorStickersNoConnection);

      id = R.id.editorStickersNoStickers;
      TextView editorStickersNoStickers = rootView.findViewById(id);
      if (editorStickersNoStickers == null) {
        break missingId;
      }

      id = R.id.editorStickersRv;
      RecyclerView editorStickersRv = rootView.findViewById(id);
      if (editorStickersRv == null) {
        break missingId;
      }

      id = R.id.editorStickersSearch;
      EditorSearchView editorStickersSearch = rootView.findViewById(id);
      if (editorStickersSearch == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here, after all five lookups have passed.
      ConstraintLayout stickersParentView = (ConstraintLayout) rootView;

      return new FragmentEditorStickersBinding((ConstraintLayout) rootView, editorStickersContentParentView, binding_editorStickersNoConnection, editorStickersNoStickers, editorStickersRv, editorStickersSearch, stickersParentView);
    }
    // Reached only through a break; getResourceName turns the stored id into its resource name,
    // and the failure surfaces as a NullPointerException naming it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
