package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.android.sdk.ve.timeline.captions.CaptionsStyleActionView;
import com.fenriro.android.sdk.ve.timeline.captions.CustomFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Holds typed references to every view in the captions bottom sheet layout, all resolved once in
 * bind. After construction every field is non-null. A layout that lacks any of these views fails
 * in bind rather than yielding a partly filled binding.
 */
public final class CaptionsBottomSheetBinding implements ViewBinding {
  @NonNull
  public final CustomFrameLayout rootView;

  /**
   * This is the same object as rootView. bind casts the root and passes it twice, so both fields
   * name one CustomFrameLayout.
   */
  @NonNull
  public final CustomFrameLayout layout;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final RecyclerView languagesList;

  @NonNull
  public final RecyclerView previewList;

  @NonNull
  public final RecyclerView textColorList;

  @NonNull
  public final RecyclerView textTypefaceList;

  @NonNull
  public final TextView checkConnectionText;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView creatingCaptionsText;

  @NonNull
  public final View divider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final TextView noInternetText;

  @NonNull
  public final TextView noSpeechText;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final View snackbarAnchor;

  @NonNull
  public final ImageView styleButton;

  @NonNull
  public final CaptionsStyleActionView textActionsView;

  @NonNull
  public final TextView tryAgainButton;

  @NonNull
  public final View view;

  public CaptionsBottomSheetBinding(@NonNull CustomFrameLayout rootView,
      @NonNull CustomFrameLayout layout, @NonNull CircularProgressIndicator progressIndicator,
      @NonNull TextView progressText, @NonNull RecyclerView languagesList,
      @NonNull RecyclerView previewList, @NonNull RecyclerView textColorList,
      @NonNull RecyclerView textTypefaceList, @NonNull TextView checkConnectionText,
      @NonNull ImageView clearButton, @NonNull ImageView closeButton,
      @NonNull ConstraintLayout container, @NonNull TextView creatingCaptionsText,
      @NonNull View divider, @NonNull View secondDivider, @NonNull ImageView doneButton,
      @NonNull ImageView editButton, @NonNull TextView languageText,
      @NonNull TextView noInternetText, @NonNull TextView noSpeechText,
      @NonNull ImageView playButton, @NonNull View snackbarAnchor, @NonNull ImageView styleButton,
      @NonNull CaptionsStyleActionView textActionsView, @NonNull TextView tryAgainButton,
      @NonNull View view) {
    this.rootView = rootView;
    this.layout = layout;
    this.progressIndicator = progressIndicator;
    this.progressText = progressText;
    this.languagesList = languagesList;
    this.previewList = previewList;
    this.textColorList = textColorList;
    this.textTypefaceList = textTypefaceList;
    this.checkConnectionText = checkConnectionText;
    this.clearButton = clearButton;
    this.closeButton = closeButton;
    this.container = container;
    this.creatingCaptionsText = creatingCaptionsText;
    this.divider = divider;
    this.secondDivider = secondDivider;
    this.doneButton = doneButton;
    this.editButton = editButton;
    this.languageText = languageText;
    this.noInternetText = noInternetText;
    this.noSpeechText = noSpeechText;
    this.playButton = playButton;
    this.snackbarAnchor = snackbarAnchor;
    this.styleButton = styleButton;
    this.textActionsView = textActionsView;
    this.tryAgainButton = tryAgainButton;
    this.view = view;
  }

  /**
   * Returns the CustomFrameLayout at the top of the layout itself, not a wrapper around it.
   */
  @Override
  @NonNull
  public CustomFrameLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToParent false, so parent only supplies layout params. The
   * root is then added by hand only when asked. If attachToParent is true, parent must be non-null
   * or addView throws NullPointerException. bind runs after the add, so the fields point into the
   * attached tree.
   */
  @NonNull
  public static CaptionsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.captions_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every child by id and throws on the first one that is absent. The root must be a
   * CustomFrameLayout.
   */
  @NonNull
  public static CaptionsBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup. A wrong root type therefore surfaces as
      // ClassCastException even when child views are also missing.
      CustomFrameLayout layout = (CustomFrameLayout) rootView;

      // Lookups run in this fixed order. When several ids are missing, only the first one in this
      // sequence is named in the exception.
      id = ViewIds.captionProgress;
      CircularProgressIndicator progressIndicator = rootView.findViewById(id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = ViewIds.captionProgressTV;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = ViewIds.captionsLanguagesList;
      RecyclerView languagesList = rootView.findViewById(id);
      if (languagesList == null) {
        break missingId;
      }

      id = ViewIds.captionsPreviewList;
      RecyclerView previewList = rootView.findViewById(id);
      if (previewList == null) {
        break missingId;
      }

      id = ViewIds.captionsTextColorRecyclerView;
      RecyclerView textColorList = rootView.findViewById(id);
      if (textColorList == null) {
        break missingId;
      }

      id = ViewIds.captionsTextTypefaceRecyclerView;
      RecyclerView textTypefaceList = rootView.findViewById(id);
      if (textTypefaceList == null) {
        break missingId;
      }

      id = ViewIds.checkYourConnectionTV;
      TextView checkConnectionText = rootView.findViewById(id);
      if (checkConnectionText == null) {
        break missingId;
      }

      id = ViewIds.clearButton;
      ImageView clearButton = rootView.findViewById(id);
      if (clearButton == null) {
        break missingId;
      }

      id = ViewIds.closeButton;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = ViewIds.container;
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.creatingCaptions;
      TextView creatingCaptionsText = rootView.findViewById(id);
      if (creatingCaptionsText == null) {
        break missingId;
      }

      // findViewById returns the first match in the subtree. The divider, divider2 and view ids
      // must each occur once in this layout, or another view with the same id may be bound
      // instead.
      id = ViewIds.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.divider2;
      View secondDivider = rootView.findViewById(id);
      if (secondDivider == null) {
        break missingId;
      }

      id = ViewIds.doneButton;
      ImageView doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = ViewIds.editButton;
      ImageView editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = ViewIds.languageTV;
      TextView languageText = rootView.findViewById(id);
      if (languageText == null) {
        break missingId;
      }

      id = ViewIds.noInternetConnectionTV;
      TextView noInternetText = rootView.findViewById(id);
      if (noInternetText == null) {
        break missingId;
      }

      id = ViewIds.noSpeechRecognizedTV;
      TextView noSpeechText = rootView.findViewById(id);
      if (noSpeechText == null) {
        break missingId;
      }

      id = ViewIds.playButton;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = ViewIds.snackbarAnchor;
      View snackbarAnchor = rootView.findViewById(id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = ViewIds.styleButton;
      ImageView styleButton = rootView.findViewById(id);
      if (styleButton == null) {
        break missingId;
      }

      id = ViewIds.textActionsView;
      CaptionsStyleActionView textActionsView = rootView.findViewById(id);
      if (textActionsView == null) {
        break missingId;
      }

      id = ViewIds.tryAgainButton;
      TextView tryAgainButton = rootView.findViewById(id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = ViewIds.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      // The root is cast again here rather than reusing layout. Both refer to the same instance.
      return new CaptionsBottomSheetBinding((CustomFrameLayout) rootView, layout, progressIndicator,
          progressText, languagesList, previewList, textColorList, textTypefaceList,
          checkConnectionText, clearButton, closeButton, container, creatingCaptionsText, divider,
          secondDivider, doneButton, editButton, languageText, noInternetText, noSpeechText,
          playButton, snackbarAnchor, styleButton, textActionsView, tryAgainButton, view);
    }
    // This line is reached only through a break, so id still holds the lookup that came back null.
    // getResourceName throws Resources.NotFoundException for an id with no resource name, which
    // would replace this message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not an IllegalStateException, when the layout lacks a
    // required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
