/*
 * Collects the widgets of the camera overlay layout into one object of typed, non-null fields, so
 * callers reach each widget without repeating lookups. inflate adds the layout's views to a given
 * parent and then calls bind on that same parent, so the parent becomes the root. bind looks up
 * every required id in a fixed order and stops at the first one it cannot find, throwing a
 * NullPointerException that names that id's resource name. Two of the entries, layoutBgEffect and
 * viewCameraConfigViewer, are nested bindings: the view found for each is passed to that binding's
 * own bind method. The constructor is private and only bind calls it, and only after every lookup
 * has succeeded, so every instance holds views that were all present when it was built.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraGesturesView;
import com.fenriro.sdk.cameraui.ui.widget.CustomIconsContainerLayout;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView;
import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

/**
 * Meets the ViewBinding contract through getRoot. The rest is state that is fixed once the binding
 * is built.
 */
public final class ViewCameraOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout beautyIntensityParentView;

  @NonNull
  public final AppCompatImageView cameraBottomFadeGradient;

  @NonNull
  public final TextView cameraEffectsLabel;

  @NonNull
  public final LinearLayout cameraEffectsListContainerView;

  @NonNull
  public final LinearLayout cameraEffectsParentView;

  @NonNull
  public final RecyclerView cameraEffectsRv;

  @NonNull
  public final CameraGesturesView cameraGesturesView;

  @NonNull
  public final TitledImageView cameraOverlayBeautyBtn;

  @NonNull
  public final TextView cameraOverlayCameraFpsView;

  @NonNull
  public final TitledImageView cameraOverlayCloseView;

  @NonNull
  public final TitledImageView cameraOverlayColorEffectsBtn;

  @NonNull
  public final TextView cameraOverlayDebugBtn;

  @NonNull
  public final AppCompatImageView cameraOverlayDeleteLastBtn;

  @NonNull
  public final TextView cameraOverlayExposureInfo;

  @NonNull
  public final TitledImageView cameraOverlayFlashlightBtn;

  @NonNull
  public final TitledImageView cameraOverlayGalleryBtn;

  @NonNull
  public final TextView cameraOverlayGalleryTv;

  @NonNull
  public final LinearLayout cameraOverlayLeftBottomIconsContainer;

  @NonNull
  public final TitledImageView cameraOverlayMasksBtn;

  @NonNull
  public final TitledImageView cameraOverlayMusicBottomBtn;

  @NonNull
  public final ImageView cameraOverlayMusicDeleteBtn;

  @NonNull
  public final TitledImageView cameraOverlayMusicTopBtn;

  @NonNull
  public final View cameraOverlayMusicTopBtnBackground;

  @NonNull
  public final TitledImageView cameraOverlayMuteMicBtn;

  @NonNull
  public final TextView cameraOverlayNextBtn;

  @NonNull
  public final TitledImageView cameraOverlayPipBtn;

  @NonNull
  public final FrameLayout cameraOverlayRecordButtonContainer;

  @NonNull
  public final TextView cameraOverlayRemainingTime;

  @NonNull
  public final TextView cameraOverlayRenderFpsView;

  @NonNull
  public final TitledImageView cameraOverlaySpeedBtn;

  @NonNull
  public final LinearLayout cameraOverlaySpeedPickerParentView;

  @NonNull
  public final ItemPickerView cameraOverlaySpeedPickerView;

  @NonNull
  public final TitledImageView cameraOverlaySwitchBtn;

  @NonNull
  public final TimeLineRecorderView cameraOverlayTimeLineRecorderView;

  @NonNull
  public final TitledImageView cameraOverlayTimerBtn;

  @NonNull
  public final FrameLayout cameraOverlayTimerContainer;

  @NonNull
  public final CustomIconsContainerLayout cameraOverlayTopRightIconsContainer;

  @NonNull
  public final AppCompatImageView cameraTopFadeGradient;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ConstraintLayout intensityContainer;

  @NonNull
  public final TextView intensityName;

  @NonNull
  public final AppCompatSeekBar intensitySeekBar;

  @NonNull
  public final TextView intensityValue;

  @NonNull
  public final LayoutBgEffectBinding layoutBgEffect;

  @NonNull
  public final LinearLayoutCompat lutIntensityContainer;

  @NonNull
  public final AppCompatSeekBar lutIntensitySeekBar;

  @NonNull
  public final TextView lutIntensityValue;

  @NonNull
  public final TabLayout recordModeTabLayout;

  @NonNull
  public final AppCompatTextView timeIntervalBtn;

  @NonNull
  public final ViewCameraConfigViewerBinding viewCameraConfigViewer;

  /**
   * Takes one argument per field, in the same order as the fields are declared. Many parameters
   * share a type (TextView, TitledImageView, LinearLayout), so swapping two of them in a call
   * still compiles but wires the wrong widgets. When adding a view, keep the field, parameter,
   * assignment, lookup and constructor call in matching positions.
   */
  private ViewCameraOverlayBinding(@NonNull View rootView,
      @NonNull LinearLayout beautyIntensityParentView,
      @NonNull AppCompatImageView cameraBottomFadeGradient, @NonNull TextView cameraEffectsLabel,
      @NonNull LinearLayout cameraEffectsListContainerView,
      @NonNull LinearLayout cameraEffectsParentView, @NonNull RecyclerView cameraEffectsRv,
      @NonNull CameraGesturesView cameraGesturesView,
      @NonNull TitledImageView cameraOverlayBeautyBtn,
      @NonNull TextView cameraOverlayCameraFpsView,
      @NonNull TitledImageView cameraOverlayCloseView,
      @NonNull TitledImageView cameraOverlayColorEffectsBtn,
      @NonNull TextView cameraOverlayDebugBtn,
      @NonNull AppCompatImageView cameraOverlayDeleteLastBtn,
      @NonNull TextView cameraOverlayExposureInfo,
      @NonNull TitledImageView cameraOverlayFlashlightBtn,
      @NonNull TitledImageView cameraOverlayGalleryBtn, @NonNull TextView cameraOverlayGalleryTv,
      @NonNull LinearLayout cameraOverlayLeftBottomIconsContainer,
      @NonNull TitledImageView cameraOverlayMasksBtn,
      @NonNull TitledImageView cameraOverlayMusicBottomBtn,
      @NonNull ImageView cameraOverlayMusicDeleteBtn,
      @NonNull TitledImageView cameraOverlayMusicTopBtn,
      @NonNull View cameraOverlayMusicTopBtnBackground,
      @NonNull TitledImageView cameraOverlayMuteMicBtn, @NonNull TextView cameraOverlayNextBtn,
      @NonNull TitledImageView cameraOverlayPipBtn,
      @NonNull FrameLayout cameraOverlayRecordButtonContainer,
      @NonNull TextView cameraOverlayRemainingTime, @NonNull TextView cameraOverlayRenderFpsView,
      @NonNull TitledImageView cameraOverlaySpeedBtn,
      @NonNull LinearLayout cameraOverlaySpeedPickerParentView,
      @NonNull ItemPickerView cameraOverlaySpeedPickerView,
      @NonNull TitledImageView cameraOverlaySwitchBtn,
      @NonNull TimeLineRecorderView cameraOverlayTimeLineRecorderView,
      @NonNull TitledImageView cameraOverlayTimerBtn,
      @NonNull FrameLayout cameraOverlayTimerContainer,
      @NonNull CustomIconsContainerLayout cameraOverlayTopRightIconsContainer,
      @NonNull AppCompatImageView cameraTopFadeGradient, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull ConstraintLayout intensityContainer,
      @NonNull TextView intensityName, @NonNull AppCompatSeekBar intensitySeekBar,
      @NonNull TextView intensityValue, @NonNull LayoutBgEffectBinding layoutBgEffect,
      @NonNull LinearLayoutCompat lutIntensityContainer,
      @NonNull AppCompatSeekBar lutIntensitySeekBar, @NonNull TextView lutIntensityValue,
      @NonNull TabLayout recordModeTabLayout, @NonNull AppCompatTextView timeIntervalBtn,
      @NonNull ViewCameraConfigViewerBinding viewCameraConfigViewer) {
    // The root is stored as given. Only bind decides what it is, so getRoot returns exactly the
    // view that was searched.
    this.rootView = rootView;
    this.beautyIntensityParentView = beautyIntensityParentView;
    this.cameraBottomFadeGradient = cameraBottomFadeGradient;
    this.cameraEffectsLabel = cameraEffectsLabel;
    this.cameraEffectsListContainerView = cameraEffectsListContainerView;
    this.cameraEffectsParentView = cameraEffectsParentView;
    this.cameraEffectsRv = cameraEffectsRv;
    this.cameraGesturesView = cameraGesturesView;
    this.cameraOverlayBeautyBtn = cameraOverlayBeautyBtn;
    this.cameraOverlayCameraFpsView = cameraOverlayCameraFpsView;
    this.cameraOverlayCloseView = cameraOverlayCloseView;
    this.cameraOverlayColorEffectsBtn = cameraOverlayColorEffectsBtn;
    this.cameraOverlayDebugBtn = cameraOverlayDebugBtn;
    this.cameraOverlayDeleteLastBtn = cameraOverlayDeleteLastBtn;
    this.cameraOverlayExposureInfo = cameraOverlayExposureInfo;
    this.cameraOverlayFlashlightBtn = cameraOverlayFlashlightBtn;
    this.cameraOverlayGalleryBtn = cameraOverlayGalleryBtn;
    this.cameraOverlayGalleryTv = cameraOverlayGalleryTv;
    this.cameraOverlayLeftBottomIconsContainer = cameraOverlayLeftBottomIconsContainer;
    this.cameraOverlayMasksBtn = cameraOverlayMasksBtn;
    this.cameraOverlayMusicBottomBtn = cameraOverlayMusicBottomBtn;
    this.cameraOverlayMusicDeleteBtn = cameraOverlayMusicDeleteBtn;
    this.cameraOverlayMusicTopBtn = cameraOverlayMusicTopBtn;
    this.cameraOverlayMusicTopBtnBackground = cameraOverlayMusicTopBtnBackground;
    this.cameraOverlayMuteMicBtn = cameraOverlayMuteMicBtn;
    this.cameraOverlayNextBtn = cameraOverlayNextBtn;
    this.cameraOverlayPipBtn = cameraOverlayPipBtn;
    this.cameraOverlayRecordButtonContainer = cameraOverlayRecordButtonContainer;
    this.cameraOverlayRemainingTime = cameraOverlayRemainingTime;
    this.cameraOverlayRenderFpsView = cameraOverlayRenderFpsView;
    this.cameraOverlaySpeedBtn = cameraOverlaySpeedBtn;
    this.cameraOverlaySpeedPickerParentView = cameraOverlaySpeedPickerParentView;
    this.cameraOverlaySpeedPickerView = cameraOverlaySpeedPickerView;
    this.cameraOverlaySwitchBtn = cameraOverlaySwitchBtn;
    this.cameraOverlayTimeLineRecorderView = cameraOverlayTimeLineRecorderView;
    this.cameraOverlayTimerBtn = cameraOverlayTimerBtn;
    this.cameraOverlayTimerContainer = cameraOverlayTimerContainer;
    this.cameraOverlayTopRightIconsContainer = cameraOverlayTopRightIconsContainer;
    this.cameraTopFadeGradient = cameraTopFadeGradient;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.intensityContainer = intensityContainer;
    this.intensityName = intensityName;
    this.intensitySeekBar = intensitySeekBar;
    this.intensityValue = intensityValue;
    // Stores the nested binding itself, not its root view. Its own fields then give access to the
    // widgets inside that part of the layout.
    this.layoutBgEffect = layoutBgEffect;
    this.lutIntensityContainer = lutIntensityContainer;
    this.lutIntensitySeekBar = lutIntensitySeekBar;
    this.lutIntensityValue = lutIntensityValue;
    this.recordModeTabLayout = recordModeTabLayout;
    this.timeIntervalBtn = timeIntervalBtn;
    this.viewCameraConfigViewer = viewCameraConfigViewer;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the stored root unchanged. For an instance made by inflate, this is the parent
    // passed to inflate, already holding the overlay's views.
    return rootView;
  }

  @NonNull
  public static ViewCameraOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException carrying the message "parent". This happens before
    // any inflation, so a null parent never reaches the inflater or the lookups.
    Objects.requireNonNull(parent, "parent");
    // The two-argument LayoutInflater.inflate attaches the new views to a non-null parent. Its
    // return value is ignored because bind searches the parent directly.
    inflater.inflate(R.layout.view_camera_overlay, parent);
    // Searching the parent, not a returned child, is what lets every id from the layout be found
    // under one root.
    return bind(parent);
  }

  @NonNull
  public static ViewCameraOverlayBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Breaking out of the labeled block skips the return statement at its end, and control falls
    // to the error lines after the block. The local id still holds the last id tried, which is the
    // missing one.
    missingId: {
      // The order of these checks decides which id is reported when several are missing. For
      // example, if both cameraEffectsRv and timeIntervalBtn are absent, the message names
      // cameraEffectsRv, because its check runs first and the search stops there.
      id = R.id.beautyIntensityParentView;
      // findViewById is generic, so assigning its result to a LinearLayout inserts a cast. If a
      // view with this id exists but has another class, a ClassCastException is thrown here rather
      // than the missing-view exception below. The same holds for every typed lookup in this
      // block.
      LinearLayout beautyIntensityParentView = rootView.findViewById(id);
      if (beautyIntensityParentView == null) {
        break missingId;
      }

      id = R.id.cameraBottomFadeGradient;
      AppCompatImageView cameraBottomFadeGradient = rootView.findViewById(id);
      if (cameraBottomFadeGradient == null) {
        break missingId;
      }

      id = R.id.cameraEffectsLabel;
      TextView cameraEffectsLabel = rootView.findViewById(id);
      if (cameraEffectsLabel == null) {
        break missingId;
      }

      id = R.id.cameraEffectsListContainerView;
      LinearLayout cameraEffectsListContainerView = rootView.findViewById(id);
      if (cameraEffectsListContainerView == null) {
        break missingId;
      }

      id = R.id.cameraEffectsParentView;
      LinearLayout cameraEffectsParentView = rootView.findViewById(id);
      if (cameraEffectsParentView == null) {
        break missingId;
      }

      id = R.id.cameraEffectsRv;
      RecyclerView cameraEffectsRv = rootView.findViewById(id);
      if (cameraEffectsRv == null) {
        break missingId;
      }

      id = R.id.cameraGesturesView;
      // CameraGesturesView, like the other widget types imported from this SDK, is found and cast
      // by class, so the layout must declare this id with a compatible view class.
      CameraGesturesView cameraGesturesView = rootView.findViewById(id);
      if (cameraGesturesView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayBeautyBtn;
      TitledImageView cameraOverlayBeautyBtn = rootView.findViewById(id);
      if (cameraOverlayBeautyBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayCameraFpsView;
      TextView cameraOverlayCameraFpsView = rootView.findViewById(id);
      if (cameraOverlayCameraFpsView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayCloseView;
      TitledImageView cameraOverlayCloseView = rootView.findViewById(id);
      if (cameraOverlayCloseView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayColorEffectsBtn;
      TitledImageView cameraOverlayColorEffectsBtn = rootView.findViewById(id);
      if (cameraOverlayColorEffectsBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayDebugBtn;
      TextView cameraOverlayDebugBtn = rootView.findViewById(id);
      if (cameraOverlayDebugBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayDeleteLastBtn;
      AppCompatImageView cameraOverlayDeleteLastBtn = rootView.findViewById(id);
      if (cameraOverlayDeleteLastBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayExposureInfo;
      TextView cameraOverlayExposureInfo = rootView.findViewById(id);
      if (cameraOverlayExposureInfo == null) {
        break missingId;
      }

      id = R.id.cameraOverlayFlashlightBtn;
      TitledImageView cameraOverlayFlashlightBtn = rootView.findViewById(id);
      if (cameraOverlayFlashlightBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayGalleryBtn;
      TitledImageView cameraOverlayGalleryBtn = rootView.findViewById(id);
      if (cameraOverlayGalleryBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayGalleryTv;
      TextView cameraOverlayGalleryTv = rootView.findViewById(id);
      if (cameraOverlayGalleryTv == null) {
        break missingId;
      }

      id = R.id.cameraOverlayLeftBottomIconsContainer;
      LinearLayout cameraOverlayLeftBottomIconsContainer = rootView.findViewById(id);
      if (cameraOverlayLeftBottomIconsContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMasksBtn;
      TitledImageView cameraOverlayMasksBtn = rootView.findViewById(id);
      if (cameraOverlayMasksBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicBottomBtn;
      TitledImageView cameraOverlayMusicBottomBtn = rootView.findViewById(id);
      if (cameraOverlayMusicBottomBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicDeleteBtn;
      ImageView cameraOverlayMusicDeleteBtn = rootView.findViewById(id);
      if (cameraOverlayMusicDeleteBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicTopBtn;
      TitledImageView cameraOverlayMusicTopBtn = rootView.findViewById(id);
      if (cameraOverlayMusicTopBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicTopBtnBackground;
      // Declared as View, so any view class with this id passes. Only a missing id fails, unlike
      // the typed lookups around it.
      View cameraOverlayMusicTopBtnBackground = rootView.findViewById(id);
      if (cameraOverlayMusicTopBtnBackground == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMuteMicBtn;
      TitledImageView cameraOverlayMuteMicBtn = rootView.findViewById(id);
      if (cameraOverlayMuteMicBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayNextBtn;
      TextView cameraOverlayNextBtn = rootView.findViewById(id);
      if (cameraOverlayNextBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayPipBtn;
      TitledImageView cameraOverlayPipBtn = rootView.findViewById(id);
      if (cameraOverlayPipBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRecordButtonContainer;
      FrameLayout cameraOverlayRecordButtonContainer = rootView.findViewById(id);
      if (cameraOverlayRecordButtonContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRemainingTime;
      TextView cameraOverlayRemainingTime = rootView.findViewById(id);
      if (cameraOverlayRemainingTime == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRenderFpsView;
      TextView cameraOverlayRenderFpsView = rootView.findViewById(id);
      if (cameraOverlayRenderFpsView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedBtn;
      TitledImageView cameraOverlaySpeedBtn = rootView.findViewById(id);
      if (cameraOverlaySpeedBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedPickerParentView;
      LinearLayout cameraOverlaySpeedPickerParentView = rootView.findViewById(id);
      if (cameraOverlaySpeedPickerParentView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedPickerView;
      ItemPickerView cameraOverlaySpeedPickerView = rootView.findViewById(id);
      if (cameraOverlaySpeedPickerView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySwitchBtn;
      TitledImageView cameraOverlaySwitchBtn = rootView.findViewById(id);
      if (cameraOverlaySwitchBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimeLineRecorderView;
      TimeLineRecorderView cameraOverlayTimeLineRecorderView = rootView.findViewById(id);
      if (cameraOverlayTimeLineRecorderView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimerBtn;
      TitledImageView cameraOverlayTimerBtn = rootView.findViewById(id);
      if (cameraOverlayTimerBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimerContainer;
      FrameLayout cameraOverlayTimerContainer = rootView.findViewById(id);
      if (cameraOverlayTimerContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTopRightIconsContainer;
      CustomIconsContainerLayout cameraOverlayTopRightIconsContainer = rootView.findViewById(id);
      if (cameraOverlayTopRightIconsContainer == null) {
        break missingId;
      }

      id = R.id.cameraTopFadeGradient;
      AppCompatImageView cameraTopFadeGradient = rootView.findViewById(id);
      if (cameraTopFadeGradient == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      // Both guideline ids must be present. Removing either from the layout makes every bind call
      // fail here.
      Guideline guidelineLeft = rootView.findViewById(id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = rootView.findViewById(id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.intensityContainer;
      ConstraintLayout intensityContainer = rootView.findViewById(id);
      if (intensityContainer == null) {
        break missingId;
      }

      id = R.id.intensityName;
      TextView intensityName = rootView.findViewById(id);
      if (intensityName == null) {
        break missingId;
      }

      id = R.id.intensitySeekBar;
      AppCompatSeekBar intensitySeekBar = rootView.findViewById(id);
      if (intensitySeekBar == null) {
        break missingId;
      }

      id = R.id.intensityValue;
      TextView intensityValue = rootView.findViewById(id);
      if (intensityValue == null) {
        break missingId;
      }

      id = R.id.layoutBgEffect;
      // The nested part's root is looked up as a plain View, because the nested binding checks the
      // view's contents itself rather than this method doing so.
      View layoutBgEffect = rootView.findViewById(id);
      if (layoutBgEffect == null) {
        break missingId;
      }
      // Runs right away, before the remaining lookups. If it throws, that exception leaves this
      // method as it is, not through the message built at the end. It also means a later missing
      // id, such as lutIntensityContainer, goes unreported in that case.
      LayoutBgEffectBinding layoutBgEffectBinding = LayoutBgEffectBinding.bind(layoutBgEffect);

      id = R.id.lutIntensityContainer;
      LinearLayoutCompat lutIntensityContainer = rootView.findViewById(id);
      if (lutIntensityContainer == null) {
        break missingId;
      }

      id = R.id.lutIntensitySeekBar;
      AppCompatSeekBar lutIntensitySeekBar = rootView.findViewById(id);
      if (lutIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.lutIntensityValue;
      TextView lutIntensityValue = rootView.findViewById(id);
      if (lutIntensityValue == null) {
        break missingId;
      }

      id = R.id.recordModeTabLayout;
      // TabLayout comes from the Material components library. A view with this id must be that
      // class, or a subclass of it, to pass the cast.
      TabLayout recordModeTabLayout = rootView.findViewById(id);
      if (recordModeTabLayout == null) {
        break missingId;
      }

      id = R.id.timeIntervalBtn;
      AppCompatTextView timeIntervalBtn = rootView.findViewById(id);
      if (timeIntervalBtn == null) {
        break missingId;
      }

      id = R.id.viewCameraConfigViewer;
      // Handled like layoutBgEffect: a plain View lookup, a null check, then a hand-off to the
      // nested binding's bind method.
      View viewCameraConfigViewer = rootView.findViewById(id);
      if (viewCameraConfigViewer == null) {
        break missingId;
      }
      // This is the last lookup. If it succeeds, every required view and both nested bindings
      // exist, and none of the values passed below can be null.
      ViewCameraConfigViewerBinding viewCameraConfigViewerBinding = ViewCameraConfigViewerBinding.bind(viewCameraConfigViewer);

      // The argument order must match the constructor's parameter list exactly. The root given to
      // bind is passed first, so getRoot later returns it.
      return new ViewCameraOverlayBinding(rootView, beautyIntensityParentView,
          cameraBottomFadeGradient, cameraEffectsLabel, cameraEffectsListContainerView,
          cameraEffectsParentView, cameraEffectsRv, cameraGesturesView, cameraOverlayBeautyBtn,
          cameraOverlayCameraFpsView, cameraOverlayCloseView, cameraOverlayColorEffectsBtn,
          cameraOverlayDebugBtn, cameraOverlayDeleteLastBtn, cameraOverlayExposureInfo,
          cameraOverlayFlashlightBtn, cameraOverlayGalleryBtn, cameraOverlayGalleryTv,
          cameraOverlayLeftBottomIconsContainer, cameraOverlayMasksBtn, cameraOverlayMusicBottomBtn,
          cameraOverlayMusicDeleteBtn, cameraOverlayMusicTopBtn, cameraOverlayMusicTopBtnBackground,
          cameraOverlayMuteMicBtn, cameraOverlayNextBtn, cameraOverlayPipBtn,
          cameraOverlayRecordButtonContainer, cameraOverlayRemainingTime,
          cameraOverlayRenderFpsView, cameraOverlaySpeedBtn, cameraOverlaySpeedPickerParentView,
          cameraOverlaySpeedPickerView, cameraOverlaySwitchBtn, cameraOverlayTimeLineRecorderView,
          cameraOverlayTimerBtn, cameraOverlayTimerContainer, cameraOverlayTopRightIconsContainer,
          cameraTopFadeGradient, guidelineLeft, guidelineRight, intensityContainer, intensityName,
          intensitySeekBar, intensityValue, layoutBgEffectBinding, lutIntensityContainer,
          lutIntensitySeekBar, lutIntensityValue, recordModeTabLayout, timeIntervalBtn,
          viewCameraConfigViewerBinding);
    }
    // Reached only through a break. getResourceName turns the integer id into its full name in
    // "package:type/entry" form, so the message identifies the view by name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so bind declares nothing to throw. Callers see a fixed prefix
    // followed by the resource name of the first missing view in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
