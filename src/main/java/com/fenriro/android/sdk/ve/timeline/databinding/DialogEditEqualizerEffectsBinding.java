/*
 * Gives typed access to the close and done image views, the title text view and the RecyclerView
 * of a layout whose root is a LinearLayout. Either inflate overload builds the view tree and
 * passes its root to bind. bind finds each child by ID and hands them all to the private
 * constructor, and it can also be called on a root inflated elsewhere. A missing child stops
 * construction with an exception naming that ID, so a returned binding never holds a null view.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;

/**
 * The views of dialog_edit_equalizer_effects, looked up once in bind; every field is set in the constructor.
 */
public final class DialogEditEqualizerEffectsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView editTrackCloseBtn;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final ImageView editTrackDoneBtn;

  @NonNull
  public final RecyclerView editTrackEqualizerRecyclerView;

  /**
   * Private, so every instance comes from bind, which checks each view before passing it here.
   */
  private DialogEditEqualizerEffectsBinding(@NonNull LinearLayout rootView, @NonNull ImageView editTrackCloseBtn, @NonNull TextView nameView, @NonNull ImageView editTrackDoneBtn, @NonNull RecyclerView editTrackEqualizerRecyclerView) {
    this.rootView = rootView;
    this.editTrackCloseBtn = editTrackCloseBtn;
    this.nameView = nameView;
    this.editTrackDoneBtn = editTrackDoneBtn;
    this.editTrackEqualizerRecyclerView = editTrackEqualizerRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditEqualizerEffectsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditEqualizerEffectsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_equalizer_effects, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditEqualizerEffectsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching. A break therefore leaves id naming the first child not
    // found, and the lookups after it never run.
    missingId: {
      id = R.id.editTrackCloseBtn;
      ImageView editTrackCloseBtn = rootView.findViewById(id);
      if (editTrackCloseBtn == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.editTrackDoneBtn;
      ImageView editTrackDoneBtn = rootView.findViewById(id);
      if (editTrackDoneBtn == null) {
        break missingId;
      }

      id = R.id.editTrackEqualizerRecyclerView;
      RecyclerView editTrackEqualizerRecyclerView = rootView.findViewById(id);
      if (editTrackEqualizerRecyclerView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new DialogEditEqualizerEffectsBinding((LinearLayout) rootView, editTrackCloseBtn, nameView, editTrackDoneBtn, editTrackEqualizerRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
