/*
 * Binds the wait dialog's blur view and image view to typed fields. inflate attaches the layout's
 * views directly into a caller-supplied parent and then binds that parent. bind finds each child
 * by id and throws a NullPointerException naming the first one missing.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.blur.BlurView;

import java.util.Objects;

public final class LayoutWaitDialogBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BlurView waitDialogBlurView;

  @NonNull
  public final AppCompatImageView waitDialogImageView;

  private LayoutWaitDialogBinding(@NonNull View rootView, @NonNull BlurView waitDialogBlurView,
      @NonNull AppCompatImageView waitDialogImageView) {
    this.rootView = rootView;
    this.waitDialogBlurView = waitDialogBlurView;
    this.waitDialogImageView = waitDialogImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The two-argument inflate with a non-null parent attaches the inflated views into parent. The
   * binding's root is therefore parent itself, and requireNonNull rejects a null parent with the
   * message "parent" before inflating.
   */
  @NonNull
  public static LayoutWaitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_wait_dialog, parent);
    return bind(parent);
  }

  /**
   * When called from inflate, rootView is the caller's parent, so the ids are searched across that
   * parent's whole subtree.
   */
  @NonNull
  public static LayoutWaitDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.waitDialogBlurView;
      BlurView waitDialogBlurView = rootView.findViewById(id);
      if (waitDialogBlurView == null) {
        break missingId;
      }

      id = R.id.waitDialogImageView;
      AppCompatImageView waitDialogImageView = rootView.findViewById(id);
      if (waitDialogImageView == null) {
        break missingId;
      }

      return new LayoutWaitDialogBinding(rootView, waitDialogBlurView, waitDialogImageView);
    }
    // Reached only through a break, with id still holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
