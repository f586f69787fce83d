/*
 * Binds a titled image control's image, title, subtitle and their text container to typed fields.
 * inflate attaches the layout's views into a caller-given parent and binds that parent as the
 * root. bind finds each child by id and throws a NullPointerException naming the first one
 * missing.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.PermanentImageView;

import java.util.Objects;

public final class ViewControlBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final PermanentImageView titledImageImage;

  @NonNull
  public final TextView titledImageText;

  @NonNull
  public final LinearLayout titledImageTextContainer;

  @NonNull
  public final TextView titledImageTextSubtitle;

  private ViewControlBinding(@NonNull View rootView,
      @NonNull PermanentImageView titledImageImage, @NonNull TextView titledImageText,
      @NonNull LinearLayout titledImageTextContainer,
      @NonNull TextView titledImageTextSubtitle) {
    this.rootView = rootView;
    this.titledImageImage = titledImageImage;
    this.titledImageText = titledImageText;
    this.titledImageTextContainer = titledImageTextContainer;
    this.titledImageTextSubtitle = titledImageTextSubtitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The parent must be non-null. The two-argument inflate attaches the new views into it, and the
   * parent becomes the binding's root rather than a separate inflated view.
   */
  @NonNull
  public static ViewControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_control, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is saved before its lookup, so a break leaves id naming the missing view. Lookups
    // stop at the first gap, in the order the fields are declared.
    missingId: {
      id = R.id.titledImageImage;
      PermanentImageView titledImageImage = rootView.findViewById(id);
      if (titledImageImage == null) {
        break missingId;
      }

      id = R.id.titledImageText;
      TextView titledImageText = rootView.findViewById(id);
      if (titledImageText == null) {
        break missingId;
      }

      id = R.id.titledImageTextContainer;
      LinearLayout titledImageTextContainer = rootView.findViewById(id);
      if (titledImageTextContainer == null) {
        break missingId;
      }

      id = R.id.titledImageTextSubtitle;
      TextView titledImageTextSubtitle = rootView.findViewById(id);
      if (titledImageTextSubtitle == null) {
        break missingId;
      }

      return new ViewControlBinding(rootView, titledImageImage, titledImageText,
          titledImageTextContainer, titledImageTextSubtitle);
    }
    // Reached only through a break; the saved id becomes a full resource name in the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
