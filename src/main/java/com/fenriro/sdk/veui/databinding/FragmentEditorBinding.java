/*
 * Holds typed references to the editor screen layout: an EditorOverlayView inside a FrameLayout
 * root. inflate inflates the layout and passes its root to bind, which requires the overlay and
 * otherwise throws with the overlay's ID name. The root is exposed both by getRoot and as
 * editorParentView.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView;

public final class FragmentEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditorOverlayView editorOverlayView;

  /**
   * The same object as rootView, because bind takes it from the root instead of by ID lookup.
   */
  @NonNull
  public final FrameLayout editorParentView;

  private FragmentEditorBinding(@NonNull FrameLayout rootView,
      @NonNull EditorOverlayView editorOverlayView, @NonNull FrameLayout editorParentView) {
    this.rootView = rootView;
    this.editorOverlayView = editorOverlayView;
    this.editorParentView = editorParentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; a true attachToParent needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorBinding bind(@NonNull View rootView) {
    int id;
    // Only the overlay is looked up, so it is the only ID this block can ever report as missing.
    missingId: {
      id = R.id.editorOverlayView;
      EditorOverlayView editorOverlayView = rootView.findViewById(id);
      if (editorOverlayView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException rather than the
      // missing-ID error.
      FrameLayout editorParentView = (FrameLayout) rootView;

      return new FragmentEditorBinding((FrameLayout) rootView, editorOverlayView, editorParentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
