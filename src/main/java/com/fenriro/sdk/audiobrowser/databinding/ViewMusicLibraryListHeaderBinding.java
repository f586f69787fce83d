/*
 * Binds the view_music_library_list_header layout, a header row with a title text and a view-all
 * button, to typed fields. The inflate overloads inflate the layout and pass its root to bind.
 * bind takes the root itself as the header and looks up the two text views by id. It throws a
 * NullPointerException with the resource name of the first missing one.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;

public final class ViewMusicLibraryListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView viewAllButton;

  private ViewMusicLibraryListHeaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat header, @NonNull TextView headerText,
      @NonNull TextView viewAllButton) {
    this.rootView = rootView;
    this.header = header;
    this.headerText = headerText;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicLibraryListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMusicLibraryListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_music_library_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMusicLibraryListHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // header is the root cast to LinearLayoutCompat rather than a lookup, so header and getRoot
      // return the same object. A root of another type throws ClassCastException before any id
      // check.
      LinearLayoutCompat header = (LinearLayoutCompat) rootView;

      // headerText is checked first, so if both text views are missing the message names
      // headerText.
      id = R.id.headerText;
      TextView headerText = rootView.findViewById(id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.viewAllButton;
      TextView viewAllButton = rootView.findViewById(id);
      if (viewAllButton == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as header.
      return new ViewMusicLibraryListHeaderBinding((LinearLayoutCompat) rootView, header,
          headerText, viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
