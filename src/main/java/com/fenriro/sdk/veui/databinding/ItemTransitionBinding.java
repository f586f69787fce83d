/*
 * Holds typed references to the views of the item_transition layout: an image, a thumbnail frame
 * and a title, plus the LinearLayout root, which also serves as transitionParent. Both inflate
 * overloads create the view tree and call bind, and bind alone reaches the constructor. bind looks
 * up three children by id in a fixed order and throws at the first miss, so a returned binding
 * never holds a null view.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ItemTransitionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView transitionItemImage;

  @NonNull
  public final FrameLayout transitionItemThumb;

  @NonNull
  public final TextView transitionItemTitle;

  /**
   * This field is the root itself, the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout transitionParent;

  private ItemTransitionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView transitionItemImage, @NonNull FrameLayout transitionItemThumb,
      @NonNull TextView transitionItemTitle, @NonNull LinearLayout transitionParent) {
    this.rootView = rootView;
    this.transitionItemImage = transitionItemImage;
    this.transitionItemThumb = transitionItemThumb;
    this.transitionItemTitle = transitionItemTitle;
    this.transitionParent = transitionParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransitionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves the root detached and uses parent only for layout params. A true
    // attachToParent then calls addView, so parent must be non-null.
    View root = inflater.inflate(R.layout.item_transition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransitionBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported.
    int id;
    // The first missing child decides the message. For example, if the thumb frame and the title
    // are both absent, id holds R.id.transitionItemThumb when the block is left.
    missingId: {
      id = R.id.transitionItemImage;
      AppCompatImageView transitionItemImage = rootView.findViewById(id);
      if (transitionItemImage == null) {
        break missingId;
      }

      id = R.id.transitionItemThumb;
      FrameLayout transitionItemThumb = rootView.findViewById(id);
      if (transitionItemThumb == null) {
        break missingId;
      }

      id = R.id.transitionItemTitle;
      TextView transitionItemTitle = rootView.findViewById(id);
      if (transitionItemTitle == null) {
        break missingId;
      }

      // transitionParent is not looked up by id, so it can never be missing. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout transitionParent = (LinearLayout) rootView;

      // The root is cast again for the rootView field, so rootView and transitionParent refer to
      // one view.
      return new ItemTransitionBinding((LinearLayout) rootView, transitionItemImage,
          transitionItemThumb, transitionItemTitle, transitionParent);
    }
    // getResourceName maps the numeric id to its full resource name for the message, and throws
    // Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
