/*
 * Wraps one row of the captions language list: a TextView named languageTV and a CheckBox, under a
 * LinearLayout root. Rows come from inflate, which binds right after inflating, or from bind on an
 * existing root. bind looks up languageTV before checkBox and throws a NullPointerException naming
 * whichever is missing first.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;

/**
 * The views of captions_language_list_item, looked up once in bind; every field is set in the constructor.
 */
public final class CaptionsLanguageListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView languageTV;

  @NonNull
  public final CheckBox checkBox;

  /**
   * Private; bind is its only caller and passes only non-null views.
   */
  private CaptionsLanguageListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView languageTV, @NonNull CheckBox checkBox) {
    this.rootView = rootView;
    this.languageTV = languageTV;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsLanguageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsLanguageListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.captions_language_list_item, parent, false);
    // Attaching needs a non-null parent; with attachToParent false, parent only supplies layout
    // params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsLanguageListItemBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the constructor call, so no binding is ever created with a null field.
    missingId: {
      id = R.id.languageTV;
      TextView languageTV = rootView.findViewById(id);
      if (languageTV == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both lookups
      // succeeded.
      return new CaptionsLanguageListItemBinding((LinearLayout) rootView, languageTV, checkBox);
    }
    // The message uses the full resource name of the failing id, for example one ending in
    // id/checkBox when only the checkbox is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
