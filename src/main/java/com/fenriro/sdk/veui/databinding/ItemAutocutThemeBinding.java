/*
 * Holds typed references to the views of the item_autocut_theme layout: a LinearLayout root with
 * an image and a title inside it. Both inflate overloads end in bind, and bind is the only caller
 * of the private constructor. bind looks up each child by id and throws if one is absent, so any
 * binding it returns has every field set.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

public final class ItemAutocutThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BorderedImageView autocutThemeImage;

  @NonNull
  public final TextView themeTitle;

  private ItemAutocutThemeBinding(@NonNull LinearLayout rootView,
      @NonNull BorderedImageView autocutThemeImage, @NonNull TextView themeTitle) {
    this.rootView = rootView;
    this.autocutThemeImage = autocutThemeImage;
    this.themeTitle = themeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutocutThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params can be derived from it, and attaching
    // happens on the next lines. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_autocut_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocutThemeBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported.
    int id;
    // A failed lookup leaves this block with id still naming that view. For example, if the image
    // is found but the title is not, id holds R.id.themeTitle and the message names the title.
    missingId: {
      id = R.id.autocutThemeImage;
      BorderedImageView autocutThemeImage = rootView.findViewById(id);
      if (autocutThemeImage == null) {
        break missingId;
      }

      id = R.id.themeTitle;
      TextView themeTitle = rootView.findViewById(id);
      if (themeTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ItemAutocutThemeBinding((LinearLayout) rootView, autocutThemeImage, themeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
