/*
 * Wraps the three text buttons of the captions delete dialog layout together with its LinearLayout
 * root. Both inflate overloads route through bind. bind finds deleteSelectedButton,
 * deleteAllButton and cancelButton in that order and throws a NullPointerException naming the
 * first one not found. The root must be a LinearLayout, since bind casts it.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;

/**
 * The views of captions_delete_dialog_fragment, looked up once in bind; every field is set in the constructor.
 */
public final class CaptionsDeleteDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deleteSelectedButton;

  @NonNull
  public final TextView deleteAllButton;

  @NonNull
  public final TextView cancelButton;

  /**
   * Private; reached only from bind after all three buttons were found, so no field is ever null.
   */
  private CaptionsDeleteDialogFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView deleteSelectedButton, @NonNull TextView deleteAllButton, @NonNull TextView cancelButton) {
    this.rootView = rootView;
    this.deleteSelectedButton = deleteSelectedButton;
    this.deleteAllButton = deleteAllButton;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.captions_delete_dialog_fragment, parent, false);
    // A null parent with attachToParent true throws from addView; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the lookup that failed and jumps to the throw; for example, a
    // missing deleteAllButton stops the search before cancelButton is ever looked up.
    missingId: {
      id = R.id.deleteSelectedButton;
      TextView deleteSelectedButton = rootView.findViewById(id);
      if (deleteSelectedButton == null) {
        break missingId;
      }

      id = R.id.deleteAllButton;
      TextView deleteAllButton = rootView.findViewById(id);
      if (deleteAllButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      TextView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new CaptionsDeleteDialogFragmentBinding((LinearLayout) rootView, deleteSelectedButton, deleteAllButton, cancelButton);
    }
    // getResourceName turns the numeric id into its package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
