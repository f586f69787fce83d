/*
 * Binds the fragment_hands_free layout, whose ConstraintLayout root is also exposed as
 * handsFreeParentView. inflate builds the tree from the layout and passes the root to bind. bind
 * finds the record button, the duration timeline with its current, minimum and maximum duration
 * labels and its hint, a Group, the timer item picker and a snackbar anchor. It stops at the first
 * missing id. Every field is final and set once in the constructor, so the binding keeps the views
 * found at bind time.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline;

public final class FragmentHandsFreeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by id; bind casts the root to fill it, so it is the same instance as getRoot().
   */
  @NonNull
  public final ConstraintLayout handsFreeParentView;

  @NonNull
  public final AppCompatButton handsFreeRecordButton;

  @NonNull
  public final VideoDurationTimeline handsFreeTimeline;

  @NonNull
  public final TextView handsFreeTimelineCurrentDuration;

  /**
   * A ConstraintLayout Group, a helper view that refers to other views by id rather than holding
   * them as children.
   */
  @NonNull
  public final Group handsFreeTimelineGroup;

  @NonNull
  public final TextView handsFreeTimelineHint;

  @NonNull
  public final TextView handsFreeTimelineMaxDuration;

  @NonNull
  public final TextView handsFreeTimelineMinDuration;

  @NonNull
  public final ItemPickerView handsFreeTimerItemsParent;

  /**
   * Typed as a plain View, so bind accepts whatever view class carries this id in the layout.
   */
  @NonNull
  public final View snackbarAnchor;

  private FragmentHandsFreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout handsFreeParentView, @NonNull AppCompatButton handsFreeRecordButton,
      @NonNull VideoDurationTimeline handsFreeTimeline,
      @NonNull TextView handsFreeTimelineCurrentDuration, @NonNull Group handsFreeTimelineGroup,
      @NonNull TextView handsFreeTimelineHint, @NonNull TextView handsFreeTimelineMaxDuration,
      @NonNull TextView handsFreeTimelineMinDuration,
      @NonNull ItemPickerView handsFreeTimerItemsParent, @NonNull View snackbarAnchor) {
    this.rootView = rootView;
    this.handsFreeParentView = handsFreeParentView;
    this.handsFreeRecordButton = handsFreeRecordButton;
    this.handsFreeTimeline = handsFreeTimeline;
    this.handsFreeTimelineCurrentDuration = handsFreeTimelineCurrentDuration;
    this.handsFreeTimelineGroup = handsFreeTimelineGroup;
    this.handsFreeTimelineHint = handsFreeTimelineHint;
    this.handsFreeTimelineMaxDuration = handsFreeTimelineMaxDuration;
    this.handsFreeTimelineMinDuration = handsFreeTimelineMinDuration;
    this.handsFreeTimerItemsParent = handsFreeTimerItemsParent;
    this.snackbarAnchor = snackbarAnchor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHandsFreeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHandsFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to build layout params; the explicit addView below does the attaching,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_hands_free, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHandsFreeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast runs before any lookup here, so a root that is not a ConstraintLayout fails with
      // ClassCastException ahead of every missing-id check.
      ConstraintLayout handsFreeParentView = (ConstraintLayout) rootView;

      // Nine lookups follow in field order, and id always holds the one being searched; e.g. a
      // layout lacking both handsFreeTimelineHint and snackbarAnchor reports only
      // handsFreeTimelineHint.
      id = R.id.handsFreeRecordButton;
      AppCompatButton handsFreeRecordButton = rootView.findViewById(id);
      if (handsFreeRecordButton == null) {
        break missingId;
      }

      id = R.id.handsFreeTimeline;
      VideoDurationTimeline handsFreeTimeline = rootView.findViewById(id);
      if (handsFreeTimeline == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineCurrentDuration;
      TextView handsFreeTimelineCurrentDuration = rootView.findViewById(id);
      if (handsFreeTimelineCurrentDuration == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineGroup;
      Group handsFreeTimelineGroup = rootView.findViewById(id);
      if (handsFreeTimelineGroup == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineHint;
      TextView handsFreeTimelineHint = rootView.findViewById(id);
      if (handsFreeTimelineHint == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineMaxDuration;
      TextView handsFreeTimelineMaxDuration = rootView.findViewById(id);
      if (handsFreeTimelineMaxDuration == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineMinDuration;
      TextView handsFreeTimelineMinDuration = rootView.findViewById(id);
      if (handsFreeTimelineMinDuration == null) {
        break missingId;
      }

      id = R.id.handsFreeTimerItemsParent;
      ItemPickerView handsFreeTimerItemsParent = rootView.findViewById(id);
      if (handsFreeTimerItemsParent == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      // View.findViewById also checks the root itself, so this matches the root if the root
      // carries this id.
      View snackbarAnchor = rootView.findViewById(id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      return new FragmentHandsFreeBinding((ConstraintLayout) rootView, handsFreeParentView,
          handsFreeRecordButton, handsFreeTimeline, handsFreeTimelineCurrentDuration,
          handsFreeTimelineGroup, handsFreeTimelineHint, handsFreeTimelineMaxDuration,
          handsFreeTimelineMinDuration, handsFreeTimerItemsParent, snackbarAnchor);
    }
    // getResourceName converts the failing int id into its full resource name; it throws its own
    // Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
