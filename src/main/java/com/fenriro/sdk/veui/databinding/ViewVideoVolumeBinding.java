/*
 * Binds the video volume layout, an icon ImageView and a TextView. inflate attaches the layout's
 * views to the given parent and binds against that parent, so the parent is the root. bind also
 * accepts any already inflated view that contains both ids. A missing child ends in a
 * NullPointerException naming its resource.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

import java.util.Objects;

public final class ViewVideoVolumeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView videoVolumeIconView;

  @NonNull
  public final TextView videoVolumeTextView;

  private ViewVideoVolumeBinding(@NonNull View rootView,
      @NonNull ImageView videoVolumeIconView, @NonNull TextView videoVolumeTextView) {
    this.rootView = rootView;
    this.videoVolumeIconView = videoVolumeIconView;
    this.videoVolumeTextView = videoVolumeTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_video_volume, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoVolumeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // The icon is looked up first, so if both views are absent the icon's id is the one reported.
    missingId: {
      id = R.id.videoVolumeIconView;
      ImageView videoVolumeIconView = rootView.findViewById(id);
      if (videoVolumeIconView == null) {
        break missingId;
      }

      id = R.id.videoVolumeTextView;
      TextView videoVolumeTextView = rootView.findViewById(id);
      if (videoVolumeTextView == null) {
        break missingId;
      }

      return new ViewVideoVolumeBinding(rootView, videoVolumeIconView, videoVolumeTextView);
    }
    // id holds the lookup that returned null; getResourceName resolves it so the message shows a
    // name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
