/*
 * Binds a checkable effect item's progress indicator, download button, bordered image and title to
 * typed fields. inflate adds the layout's views straight into a given parent and binds that
 * parent. bind looks up the four children in order and throws a NullPointerException naming the
 * first missing one.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.Objects;

public final class ViewCheckableEffectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularProgressIndicator downloadingAnimationView;

  @NonNull
  public final ImageView effectDownloadBtn;

  @NonNull
  public final BorderedImageView effectImageView;

  @NonNull
  public final TextView effectTitleView;

  private ViewCheckableEffectBinding(@NonNull View rootView,
      @NonNull CircularProgressIndicator downloadingAnimationView,
      @NonNull ImageView effectDownloadBtn, @NonNull BorderedImageView effectImageView,
      @NonNull TextView effectTitleView) {
    this.rootView = rootView;
    this.downloadingAnimationView = downloadingAnimationView;
    this.effectDownloadBtn = effectDownloadBtn;
    this.effectImageView = effectImageView;
    this.effectTitleView = effectTitleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Rejects a null parent with the message "parent". The two-argument inflate then attaches the
   * views into parent, so parent becomes the binding's root.
   */
  @NonNull
  public static ViewCheckableEffectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_checkable_effect, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewCheckableEffectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is recorded before its lookup, so a break leaves id naming the view that was absent.
    // The lookups search rootView's whole subtree, in field order.
    missingId: {
      id = R.id.downloadingAnimationView;
      CircularProgressIndicator downloadingAnimationView = rootView.findViewById(id);
      if (downloadingAnimationView == null) {
        break missingId;
      }

      id = R.id.effectDownloadBtn;
      ImageView effectDownloadBtn = rootView.findViewById(id);
      if (effectDownloadBtn == null) {
        break missingId;
      }

      id = R.id.effectImageView;
      BorderedImageView effectImageView = rootView.findViewById(id);
      if (effectImageView == null) {
        break missingId;
      }

      id = R.id.effectTitleView;
      TextView effectTitleView = rootView.findViewById(id);
      if (effectTitleView == null) {
        break missingId;
      }

      return new ViewCheckableEffectBinding(rootView, downloadingAnimationView, effectDownloadBtn,
          effectImageView, effectTitleView);
    }
    // Runs only after a break, converting the stored id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
